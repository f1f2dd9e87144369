// Stand-in for the ElectroServer 5 Java client's ElectroServer (com.electrotank.electroserver5):
// the client object; all traffic goes through its engine.
package com.electrotank.electroserver5.client;

public class ElectroServer {

    private final EsEngine engine = new EsEngine();

    public EsEngine getEngine() {
        return engine;
    }
}
