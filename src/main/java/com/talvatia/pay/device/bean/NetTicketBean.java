package com.talvatia.pay.device.bean;

/**
 * A ticket for the network printer of a role: key is the role's device key (e.g. "_sortTicket").
 */
public class NetTicketBean {
    public final String key;
    public final TicketPrintBean bean;

    public NetTicketBean(String key, TicketPrintBean bean) {
        this.key = key;
        this.bean = bean;
    }
}
