/*
 * Makes an HttpClient Cookie serializable by writing its fields by hand, since both cookie fields
 * are transient. Serializing reads from the wrapped cookie; deserializing rebuilds a
 * BasicClientCookie from the stream, and getCookie returns whichever of the two this instance
 * holds.
 */
package edu.solronex.usfconnect.json.http;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.cookie.BasicClientCookie;

public class SerializableCookie implements Serializable{

	private static final long serialVersionUID = 6374381828722046732L;

	private transient BasicClientCookie clientCookie;

	private final transient Cookie cookie;

	public SerializableCookie(Cookie cookie) {
		this.cookie = cookie;
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// The write order must match readObject exactly, because fields are read back by position,
		// not by name.
		out.writeObject(cookie.getName());
		out.writeObject(cookie.getValue());
		out.writeObject(cookie.getComment());
		out.writeObject(cookie.getDomain());
		out.writeObject(cookie.getExpiryDate());
		out.writeObject(cookie.getPath());
		out.writeInt(cookie.getVersion());
		out.writeBoolean(cookie.isSecure());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		String name = (String)in.readObject();
		String value = (String)in.readObject();
		clientCookie = new BasicClientCookie(name, value);
		clientCookie.setComment((String)in.readObject());
		clientCookie.setDomain((String)in.readObject());
		clientCookie.setExpiryDate((Date)in.readObject());
		clientCookie.setPath((String)in.readObject());
		clientCookie.setVersion(in.readInt());
		clientCookie.setSecure(in.readBoolean());
	}

	public Cookie getCookie() {
		Cookie bestCookie = cookie;
		// After deserialization the final cookie field stays null and clientCookie is set; a
		// constructed instance has the reverse, so the result comes from whichever path built this
		// object.
		if (clientCookie != null) {
			bestCookie = clientCookie;
		}
		return bestCookie;
	}
}
