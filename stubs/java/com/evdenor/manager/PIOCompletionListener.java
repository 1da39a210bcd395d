/*
 * Stand-in for the push SDK's PIOCompletionListener (outside code): outcome of a request.
 */
package com.evdenor.manager;

interface PIOCompletionListener {

    void onSuccess(String result);

    void onFailure(String result);
}
