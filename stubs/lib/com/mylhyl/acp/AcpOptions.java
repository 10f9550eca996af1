/* Stand-in for the Acp permission library (com.mylhyl.acp), which no registry serves: only the members this app calls. */
package com.mylhyl.acp;

/** The permissions one {@link Acp} request asks for. */
public class AcpOptions {

    private final String[] permissions;

    private AcpOptions(String[] permissions) {
        this.permissions = permissions;
    }

    String[] getPermissions() {
        return permissions;
    }

    /** Builds {@link AcpOptions}. */
    public static class Builder {

        private String[] permissions = new String[0];

        /** The permissions to check and, if missing, ask for. */
        public Builder setPermissions(String... permissions) {
            this.permissions = permissions == null ? new String[0] : permissions.clone();
            return this;
        }

        public AcpOptions build() {
            return new AcpOptions(permissions);
        }
    }
}
