/* Stand-in for Tapjoy's action request (an ad service, not rebuilt); the stand-in sends none. */
package com.tapjoy;

public class TJActionRequest {
}
