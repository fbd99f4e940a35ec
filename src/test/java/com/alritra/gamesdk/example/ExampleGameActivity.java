/*
 * Chains the SDK calls a game makes, starting each step from the previous callback. onCreate inits
 * the SDK with the server address from the "server" intent extra and logs in as a guest. A
 * successful login calls buyCoins, whose final result calls consumeSword, whose final result sets
 * finished. A caller polls finished to learn that the chain has ended; it is also set when login
 * fails. Purchase prints every callback, but only success, fail and cancel call then(), so the
 * chain continues whatever the purchase outcome.
 */
package com.alritra.gamesdk.example;

import android.app.Activity;
import android.os.Bundle;

import com.alritra.gamesdk.api.AlriTra;
import com.alritra.gamesdk.api.TYLoginListener;

/**
 * A short game: it starts the SDK, logs in as a guest, buys coins through Google Play, consumes
 * diamonds for a sword, and prints each callback it gets.
 */
public class ExampleGameActivity extends Activity {
    public static final int APP_ID = 9;
    public static final String CLIENT_ID = "Android_1.0_tyGuest.googleplay.0-hall9.alritra.example";
    /**
     * Set after login failure or the consume result and never reset. It is volatile so a poller on
     * another thread sees the write.
     */
    static volatile boolean finished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AlriTra.init(this, APP_ID, CLIENT_ID, getIntent().getStringExtra("server"), null);
        AlriTra.guestLogin(new TYLoginListener() {
            @Override
            public void onSuccess(int code, String msg) {
                print("login: onSuccess, userId=" + AlriTra.getUid());
                buyCoins();
            }

            @Override
            public void onFailure(int code, String msg) {
                print("login: onFailure " + msg);
                finished = true;
            }

            @Override
            public void onExtend(int code, String msg) {
                print("login: onExtend " + code);
            }

            @Override
            public void onBack() {
                print("login: onBack");
            }
        });
    }

    private void buyCoins() {
        // Any final result of this pay, including failure or cancel, goes on to consumeSword.
        AlriTra.pay("coin_60", "60 coins", "game-order-1", new Purchase("pay") {
            @Override
            void then() {
                consumeSword();
            }
        });
    }

    private void consumeSword() {
        AlriTra.consumeDiamond("sword", "Sword", "1", "120", "round-1", new Purchase("consume") {
            @Override
            void then() {
                // Ends the chain after the consume result, whatever it was.
                finished = true;
            }
        });
    }

    static void print(String line) {
        System.out.println("[example] " + line);
    }

    /**
     * Prints a purchase's result, then goes on with the game.
     */
    private static class Purchase implements AlriTra.PurchaseListener {
        /**
         * The label that prefixes every printed line, so pay and consume output can be told apart.
         */
        private final String job;

        Purchase(String job) {
            this.job = job;
        }

        /**
         * Does nothing by default; each instance overrides it with the next step.
         */
        void then() {
        }

        /**
         * The single exit for the three final outcomes: print, then continue.
         */
        private void result(String what, String msg) {
            print(job + ": " + what + " " + msg);
            then();
        }

        public void onPayInProcess(String orderId) {
            print(job + ": onPayInProcess " + orderId);
        }

        public void onPayInitiated(String orderId) {
            print(job + ": onPayInitiated " + orderId);
        }

        public void onComplete(int resultCode, String orderId) {
            // Only the result code is printed here, not the order id.
            print(job + ": onComplete " + resultCode);
        }

        public void onSuccess(String orderId) {
            result("onSuccess", orderId);
        }

        public void onFail(String orderId) {
            result("onFail", orderId);
        }

        public void onCancel(String orderId) {
            result("onCancel", orderId);
        }
    }
}
