/*
 * Stand-in for AndServer's CrossOrigin rule of a route. The peers are apps, not browsers, so the
 * stand-in server applies no CORS handling and the rule carries nothing.
 */
package com.yanzhenjie.andserver.framework.cross;

public class CrossOrigin {
}
