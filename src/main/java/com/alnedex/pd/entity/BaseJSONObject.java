package com.alnedex.pd.entity;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject that also carries the Serializable marker interface. JSONObject itself is not
 * Serializable, so the entries are written as the object's JSON text and read back from it.
 */
public class BaseJSONObject extends JSONObject implements Serializable {

	public BaseJSONObject(){
		super();
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		out.defaultWriteObject();
		out.writeObject(toString());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		try {
			JSONObject entries = new JSONObject((String) in.readObject());
			for (Iterator<String> keys = entries.keys(); keys.hasNext(); ) {
				String key = keys.next();
				put(key, entries.get(key));
			}
		} catch (JSONException e) {
			throw new InvalidObjectException(e.getMessage());
		}
	}

}
