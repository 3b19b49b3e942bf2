package io.fabric.sdk.android;

import android.content.Context;

/**
 * STAND-IN for Fabric, which can't be had here: it keeps the kits it is given and the logger its
 * own messages go to. Nothing is sent anywhere.
 */
public class Fabric {

    private final Object[] kits;
    private final SilentLogger logger;

    private Fabric(Object[] kits, SilentLogger logger) {
        this.kits = kits;
        this.logger = logger;
    }

    public static Fabric with(Fabric fabric) {
        fabric.logger.log("Fabric", "Initialized with " + fabric.kits.length + " kit(s)");
        return fabric;
    }

    public static class Builder {
        private Object[] kits = new Object[0];
        private SilentLogger logger;

        public Builder(Context context) {
        }

        public Builder kits(Object... kits) {
            this.kits = kits;
            return this;
        }

        public Builder logger(SilentLogger logger) {
            this.logger = logger;
            return this;
        }

        public Fabric build() {
            return new Fabric(kits, logger);
        }
    }
}
