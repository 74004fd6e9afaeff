/*
 * Serializable wrapper pairing a Parse config with the time it was last updated, so both can be
 * stored and compared together.
 */
package com.zenretia.emojitap.model;

import com.parse.ParseConfig;

import java.io.Serializable;

public class ParseConfigFile  implements Serializable {
    /**
     * Fixed version id; changing it makes earlier serialized instances fail to deserialize, and
     * serializing also needs the held ParseConfig to be serializable.
     */
    private static final long serialVersionUID = 4654344L;

    private ParseConfig config;
    private long lastUpdate;

    public ParseConfigFile(ParseConfig config, long lastUpdate){
        this.config = config;
        this.lastUpdate = lastUpdate;
    }

    public ParseConfig getConfig() {
        return config;
    }

    public long getLastUpdate() {
        return lastUpdate;
    }

    public void setConfig(ParseConfig config) {
        this.config = config;
    }

    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
}
