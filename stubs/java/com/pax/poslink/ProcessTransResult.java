/*
 * Stand-in for the PAX POSLink SDK's transport result: whether the call reached the terminal.
 */
package com.pax.poslink;

public class ProcessTransResult {
    public ProcessTransResultCode Code;
    public String Msg;

    public enum ProcessTransResultCode {
        OK, TimeOut, ERROR
    }

    ProcessTransResult(ProcessTransResultCode code, String msg) {
        Code = code;
        Msg = msg;
    }
}
