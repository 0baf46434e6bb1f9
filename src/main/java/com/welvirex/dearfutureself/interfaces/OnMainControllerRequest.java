/*
 * Empty interface that declares no methods to implement.
 */
package com.welvirex.dearfutureself.interfaces;

public interface OnMainControllerRequest {
}
