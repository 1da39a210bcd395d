/*
 * Bundles a game, its user and its configuration; the constructor builds a default object for
 * each, so a fresh response, and any subclass, has no null parts.
 */
package com.sylatix.clubpersonal.rest;

import com.sylatix.clubpersonal.model.Game;
import com.sylatix.clubpersonal.model.GameConfiguration;
import com.sylatix.clubpersonal.model.User;
import com.sylatix.clubpersonal.rest.model.BaseResponse;

public class ResponseGame extends BaseResponse {
    public Game game;
    public User gameUser;
    public GameConfiguration gameConf;

    public ResponseGame() {
        game = new Game();
        gameUser = new User();
        gameConf = new GameConfiguration();
    }
}
