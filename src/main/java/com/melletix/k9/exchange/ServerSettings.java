/*
 * Holds a server's connection details in public, mutable fields: store type, host, port,
 * connection security, and the sign-in username and password. The constructor stores its arguments
 * as given, with no checks.
 */
package com.melletix.k9.exchange;

/**
 * Where a store's server is and how to sign in to it.
 */
public class ServerSettings {

    public String type;

    public String host;

    public int port;

    public ConnectionSecurity connectionSecurity;

    public String username;

    public String password;

    public ServerSettings(String type, String host, int port, ConnectionSecurity connectionSecurity,
                          CertificateValidator certificateValidator, String username, String password) {
        this.type = type;
        this.host = host;
        this.port = port;
        this.connectionSecurity = connectionSecurity;
        this.username = username;
        this.password = password;
    }
}
