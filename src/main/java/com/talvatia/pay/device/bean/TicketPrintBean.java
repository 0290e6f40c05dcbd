package com.talvatia.pay.device.bean;

import com.talvatia.pay.saas.model.PrintDeviceModel;

import java.util.ArrayList;
import java.util.List;

import lombok.Getter;
import lombok.Setter;

/**
 * One ticket: its lines, template type, copies and paper width in dots (576 = 80 mm).
 */
@Getter
@Setter
public class TicketPrintBean {
    private String printType;
    private int printCount = 1;
    private int width = 576;
    private List<TicketLineBean> lineList = new ArrayList<>();
    /**
     * The cloud printer this copy goes to; null for a local print.
     */
    private PrintDeviceModel printDevice;

    public void addLineBean(TicketLineBean line) {
        lineList.add(line);
    }

    public void copy(TicketPrintBean source) {
        printType = source.printType;
        printCount = source.printCount;
        width = source.width;
        lineList = new ArrayList<>(source.lineList);
    }
}
