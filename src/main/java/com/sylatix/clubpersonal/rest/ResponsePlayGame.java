/*
 * Adds the awarded item to a game response; unlike the inherited fields, it starts null.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.GameAwardItem;

public class ResponsePlayGame extends ResponseGame {
    public GameAwardItem gameAwardItem;
}
