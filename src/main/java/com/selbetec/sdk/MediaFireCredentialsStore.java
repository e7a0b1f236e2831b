package com.selbetec.sdk;

/**
 * Keeps the one set of credentials the client logs in with. getTypeStored(): 0 none, 1 email,
 * 2 ekey, 3 Facebook, 4 Twitter.
 */
public interface MediaFireCredentialsStore {
    int TYPE_EMAIL = 1;
    int TYPE_EKEY = 2;
    int TYPE_FACEBOOK = 3;
    int TYPE_TWITTER = 4;

    void clear();

    void setEmail(EmailCredentials email);

    void setEkey(EkeyCredentials ekey);

    void setFacebook(FacebookCredentials facebook);

    void setTwitter(TwitterCredentials twitter);

    int getTypeStored();

    EmailCredentials getEmailCredentials();

    EkeyCredentials getEkeyCredentials();

    FacebookCredentials getFacebookCredentials();

    TwitterCredentials getTwitterCredentials();

    class EmailCredentials {
        private final String email;
        private final String password;

        public EmailCredentials(String email, String password) {
            this.email = email;
            this.password = password;
        }

        public String getEmail() {
            return email;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public String toString() {
            return "EmailCredentials{" + email + "}";
        }
    }

    class EkeyCredentials {
        private final String ekey;
        private final String password;

        public EkeyCredentials(String ekey, String password) {
            this.ekey = ekey;
            this.password = password;
        }

        public String getEkey() {
            return ekey;
        }

        public String getPassword() {
            return password;
        }

        @Override
        public String toString() {
            return "EkeyCredentials{" + ekey + "}";
        }
    }

    class FacebookCredentials {
        private final String facebookAccessToken;

        public FacebookCredentials(String facebookAccessToken) {
            this.facebookAccessToken = facebookAccessToken;
        }

        public String getFacebookAccessToken() {
            return facebookAccessToken;
        }

        @Override
        public String toString() {
            return "FacebookCredentials{}";
        }
    }

    class TwitterCredentials {
        private final String twitterOauthToken;
        private final String twitterOauthTokenSecret;

        public TwitterCredentials(String twitterOauthToken, String twitterOauthTokenSecret) {
            this.twitterOauthToken = twitterOauthToken;
            this.twitterOauthTokenSecret = twitterOauthTokenSecret;
        }

        public String getTwitterOauthToken() {
            return twitterOauthToken;
        }

        public String getTwitterOauthTokenSecret() {
            return twitterOauthTokenSecret;
        }

        @Override
        public String toString() {
            return "TwitterCredentials{}";
        }
    }
}
