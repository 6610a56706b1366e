// Stand-in for the treasury base's bank-service request: a message header plus a business body.
package kd.tmc.fbp.webapi.ebentity;

import java.io.Serializable;

public class EBRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private EBHeader header;
    private Object body;

    public EBHeader getHeader() {
        return header;
    }

    public void setHeader(EBHeader header) {
        this.header = header;
    }

    public Object getBody() {
        return body;
    }

    public void setBody(Object body) {
        this.body = body;
    }
}
