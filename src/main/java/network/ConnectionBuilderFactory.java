package network;

import net.openid.appauth.AppAuthConfiguration;
import net.openid.appauth.connectivity.DefaultConnectionBuilder;

import java.net.HttpURLConnection;
import java.net.URL;

/** AppAuth's connections: plain http is allowed when the app's settings do not require https. */
public final class ConnectionBuilderFactory {

    private ConnectionBuilderFactory() {
    }

    public static final class Builder {
        private boolean httpsRequired = true;

        public Builder setHttpConfig(boolean httpsRequired) {
            this.httpsRequired = httpsRequired;
            return this;
        }

        public AppAuthConfiguration build() {
            return new AppAuthConfiguration.Builder()
                    .setConnectionBuilder(httpsRequired ? DefaultConnectionBuilder.INSTANCE
                            : uri -> (HttpURLConnection) new URL(uri.toString()).openConnection())
                    .build();
        }
    }
}
