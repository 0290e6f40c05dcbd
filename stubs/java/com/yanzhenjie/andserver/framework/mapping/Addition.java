/*
 * Stand-in for AndServer's Addition (extra route data of a mapping); unused by the stand-in server.
 */
package com.yanzhenjie.andserver.framework.mapping;

public class Addition {
}
