/*
 * Stand-in for the push SDK's PIOMCMessageListener (outside code): answer of a message centre
 * fetch, on the main thread. Both callbacks get the message centre's name first.
 */
package com.evdenor.manager;

import java.util.List;

public interface PIOMCMessageListener {

    void onSuccess(String messageCenterName, List<PIOMCMessage> messages);

    void onFailure(String messageCenterName, PIOMCMessageError error);
}
