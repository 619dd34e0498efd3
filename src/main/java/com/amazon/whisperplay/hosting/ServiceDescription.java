package com.amazon.whisperplay.hosting;

/**
 * The service description used when hosting a service in a ServiceHost application.
 *
 */
public class ServiceDescription {
    /**
     * Values are copied from the builder when build() runs, so later setter calls on the same
     * builder leave an already built description unchanged.
     */
    private final String serviceIdentifier;
    private final Short version;
    private final boolean isAdvertised;
    private final String applicationData;

    /**
     * To be used by builder only to create the object
     */
    private ServiceDescription(final Builder builder) {
        serviceIdentifier = builder.serviceIdentifier;
        version = builder.version;
        isAdvertised = builder.isAdvertised;
        applicationData = builder.appData;
    }

    /**
     * Return the application-defined data for the service.
     */
    public String getApplicationData() {
        return applicationData;
    }

    /**
     * Return the id for the service provided by this service host application.
     */
    public String getServiceIdentifier() {
        return serviceIdentifier;
    }

    /**
     * Return the version of the service provided by this service host application.
     */
    public Short getVersion() {
        return version;
    }

    /**
     * Return whether the service should be advertised; if false it only available to
     * those select devices which know the service identifier.
     */
    public boolean isAdvertised() {
        return isAdvertised;
    }

    public static class Builder {
        private String serviceIdentifier;
        /**
         * Version starts at 0, but setVersion(null) replaces it, so getVersion can still return
         * null.
         */
        private Short version = 0;
        private boolean isAdvertised = false;
        private String appData;

        public Builder() {
        }

        /**
         * Nothing is validated here; without setServiceIdentifier the description carries a null
         * identifier. The builder can be reused for further descriptions.
         */
        public ServiceDescription build() {
            return new ServiceDescription(this);
        }

        public Builder setApplicationData(final String data) {
            this.appData = data;
            return this;
        }

        public Builder setIsAdvertised(final boolean isAdvertised) {
            this.isAdvertised = isAdvertised;
            return this;
        }

        public Builder setServiceIdentifier(final String serviceIdentifier) {
            this.serviceIdentifier = serviceIdentifier;
            return this;
        }

        public Builder setVersion(final Short version) {
            this.version = version;
            return this;
        }
    }

}
