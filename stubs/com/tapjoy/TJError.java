/* Stand-in for Tapjoy's error type (an ad service, not rebuilt); the stand-in never fails. */
package com.tapjoy;

public class TJError {
}
