/*
 * Read-only getters expose a client's server URL, name, SAS flag, GSSUP client id, and uptime as
 * text.
 */
package com.gallatix.commons.iiop.configuration;

public interface CorbaClientConfigMBean {

    public String getServerUrl();
    
    public String getClientName();

    public boolean isSasEnabled();

    public String getGssupClientId();

    public String getUpTime();    
}
