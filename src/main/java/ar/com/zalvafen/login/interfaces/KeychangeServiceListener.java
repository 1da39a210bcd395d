/*
 * A callback for a key change request that reports success, or failure with an Integer error code.
 */
package ar.com.zalvafen.login.interfaces;

public interface KeychangeServiceListener {
    void onSuccesKeychange();

    void onErrorKeychange(Integer errorCode);

}
