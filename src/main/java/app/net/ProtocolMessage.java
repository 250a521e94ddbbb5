/*
 * Holds one message of a line-based JSON protocol as flat public fields named after their wire
 * keys. parseJson fills the fields from a HEADER/BODY object, toJsonString builds that shape back
 * with a trailing newline, and getValue/setValue give keyed access to the same fields by wire key.
 * Fields start at sentinel defaults (empty strings, -1 or 0) that toJsonString treats as unset and
 * leaves out, so an outgoing message carries only what the caller assigned.
 */
package app.net;

import app.settings.CloudReporter;

import org.json.JSONObject;

public class ProtocolMessage {
	public String mid = ""; //MID
	public String version = "1.0"; //VER
	public int resultCode = -1; //RSLT
	public String clientId = ""; //CLIID
	public String ipAddress = ""; //IPADR
	public int port = 0; //PORT
	public String otPass = ""; //OTPASS
	public String equipment = ""; //EQUIP
	public String termId = ""; //TERMID
	public String termName = ""; //TERMNM
	public String termTypeCode = ""; //TERMTPC
	public String receiveTypeCode = ""; //RCVTPC
	public String cid = ""; //CID
	public String ckind = ""; //CKIND
	public int sys = -1; //SYS
	public String sysVersion = "";

	/**
	 * Creates an outgoing message whose only set field is its MID; the other fields keep their
	 * unset defaults until assigned.
	 */
	public ProtocolMessage(final String mid) {
		this.mid = mid;
	}

	public ProtocolMessage() {}

	/**
	 * Updates this instance in place: keys absent from the input leave their fields untouched, so
	 * parsing into a reused object keeps earlier values. Returns false when the text is not a JSON
	 * object or a value cannot be read as the needed type, for example RSLT given as "abc"; fields
	 * read before the failing key stay assigned.
	 */
	public boolean parseJson(final String s) {
		try {
			final JSONObject jsonData = new JSONObject(s);
			if (jsonData.has("HEADER")) {
				final JSONObject header = jsonData.getJSONObject("HEADER");
				if (header.has("MID")) {
					this.mid = header.getString("MID");
				}
				if (header.has("VER")) {
					this.version = header.getString("VER");
				}
			}
			if (jsonData.has("BODY")) {
				final JSONObject body = jsonData.getJSONObject("BODY");
				if (body.has("RSLT")) {
					this.resultCode = body.getInt("RSLT");
				}
				if (body.has("CLIID")) {
					this.clientId = body.getString("CLIID");
				}
				if (body.has("IPADR")) {
					this.ipAddress = body.getString("IPADR");
				}
				if (body.has("PORT")) {
					this.port = body.getInt("PORT");
				}
				if (body.has("OTPASS")) {
					this.otPass = body.getString("OTPASS");
				}
				if (body.has("EQUIP")) {
					this.equipment = body.getString("EQUIP");
				}
				if (body.has("TERMID")) {
					this.termId = body.getString("TERMID");
				}
				if (body.has("TERMNM")) {
					this.termName = body.getString("TERMNM");
				}
				if (body.has("TERMTPC")) {
					this.termTypeCode = body.getString("TERMTPC");
				}
				if (body.has("RCVTPC")) {
					this.receiveTypeCode = body.getString("RCVTPC");
				}
				if (body.has("SYS")) {
					this.sys = body.getInt("SYS");
				}
				if (body.has("SYSVER")) {
					this.sysVersion = body.getString("SYSVER");
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			CloudReporter.reportException(ex);
			return false;
		}
		return true;
	}

	/**
	 * MID and VER always go in HEADER; BODY entries are written only when they differ from their
	 * defaults, e.g. resultCode 0 is sent but -1 is not, and port 8080 is sent but 0 is not.
	 */
	public String toJsonString() {
		try {
			final JSONObject jsonData = new JSONObject();
			final JSONObject body = new JSONObject();
			jsonData.put("MID", mid);
			jsonData.put("VER", version);
			if (resultCode >= 0) {
				body.put("RSLT", resultCode);
			}
			if (!clientId.isEmpty()) {
				body.put("CLIID", clientId);
			}
			if (!ipAddress.isEmpty()) {
				body.put("IPADR", ipAddress);
			}
			if (port > 0) {
				body.put("PORT", port);
			}
			if (!otPass.isEmpty()) {
				body.put("OTPASS", otPass);
			}
			if (!termId.isEmpty()) {
				body.put("TERMID", termId);
			}
			if (!termName.isEmpty()) {
				body.put("TERMNM", termName);
			}
			if (!termTypeCode.isEmpty()) {
				body.put("TERMTPC", termTypeCode);
			}
			if (!receiveTypeCode.isEmpty()) {
				body.put("RCVTPC", receiveTypeCode);
			}
			if (!equipment.isEmpty()) {
				body.put("EQUIP", equipment);
			}
			final JSONObject json = new JSONObject();
			json.put("HEADER", jsonData);
			// A message with no set body fields is sent as HEADER only, with no empty BODY object.
			if (body.length() > 0) {
				json.put("BODY", body);
			}
			// The newline ends the message on the wire; SslChannel.readLine reads up to and
			// including that byte.
			return json.toString() + "\n";
		}
		catch (Exception ex) {
			ex.printStackTrace();
			CloudReporter.reportException(ex);
			// An empty string tells the caller that building failed, instead of returning a
			// partial message.
			return "";
		}
	}

	/**
	 * Looks fields up by wire key; an unknown key yields an empty string rather than null, and int
	 * fields come back boxed as Integer.
	 */
	public Object getValue(final String s) {
		switch (s) {
			case "MID":
				return mid;
			case "VER":
				return version;
			case "RSLT":
				return resultCode;
			case "CLIID":
				return clientId;
			case "IPADR":
				return ipAddress;
			case "PORT":
				return port;
			case "OTPASS":
				return otPass;
			case "EQUIP":
				return equipment;
			case "TERMID":
				return termId;
			case "TERMNM":
				return termName;
			case "TERMTPC":
				return termTypeCode;
			case "CID":
				return cid;
			case "CKIND":
				return ckind;
			case "SYS":
				return sys;
			case "SYSVER":
				return sysVersion;
			default:
				return "";
		}
	}

	/**
	 * Writes a field by wire key from the value's toString, so any object type is accepted; RSLT,
	 * PORT and SYS are parsed as decimal ints and throw NumberFormatException for text like "12a",
	 * and a null value throws before any field changes. Unknown keys are ignored.
	 */
	public void setValue(final String s, final Object o) {
		switch (s) {
			case "MID":
				this.mid = o.toString();
				break;
			case "VER":
				this.version = o.toString();
				break;
			case "RSLT":
				this.resultCode = Integer.parseInt(o.toString());
				break;
			case "CLIID":
				this.clientId = o.toString();
				break;
			case "IPADR":
				this.ipAddress = o.toString();
				break;
			case "PORT":
				this.port = Integer.parseInt(o.toString());
				break;
			case "OTPASS":
				this.otPass = o.toString();
				break;
			case "EQUIP":
				this.equipment = o.toString();
				break;
			case "TERMID":
				this.termId = o.toString();
				break;
			case "TERMNM":
				this.termName = o.toString();
				break;
			case "TERMTPC":
				this.termTypeCode = o.toString();
				break;
			case "CID":
				this.cid = o.toString();
				break;
			case "CKIND":
				this.ckind = o.toString();
				break;
			case "SYS":
				this.sys = Integer.parseInt(o.toString());
				break;
			case "SYSVER":
				this.sysVersion = o.toString();
				break;
			default:
				break;
		}
	}

}
