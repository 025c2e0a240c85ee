// Stand-in for the Egret runtime's bridge: what receives a message from the game's JavaScript.
package org.egret.java.externalinterface;

public interface IExternalInterface {
    void call(String message);
}
