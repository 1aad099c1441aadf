/*
 * Stand-in for the SmartFoxServer 2X client's LoginRequest (not the real library): a login to a zone,
 * with optional parameters for the server's login handler.
 */
package sfs2x.client.requests;

import com.smartfoxserver.v2.entities.data.ISFSObject;

public class LoginRequest implements IRequest {
    private final String userName;
    private final String password;
    private final String zoneName;
    private final ISFSObject parameters;

    public LoginRequest(String userName, String password, String zoneName, ISFSObject parameters) {
        this.userName = userName;
        this.password = password;
        this.zoneName = zoneName;
        this.parameters = parameters;
    }

    public String getUserName() {
        return userName;
    }

    public String getPassword() {
        return password;
    }

    public ISFSObject getParameters() {
        return parameters;
    }

    @Override
    public String toString() {
        return "{LoginRequest userName: " + userName + ", zone: " + zoneName + "}";
    }
}
