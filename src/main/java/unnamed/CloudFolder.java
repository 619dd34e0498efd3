/*
 * Holds a Firebase-mapped folder record; toMap builds the map written to the database and converts
 * each StringPair item through that item's own toMap. Missing dates become a server-side timestamp
 * placeholder, and App.useTimestamps picks the Firestore or the Realtime Database form.
 */
package unnamed;

import com.google.firebase.database.Exclude;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ServerValue;
import com.google.firebase.firestore.FieldValue;
import com.valreVel.cloudPlayer.App;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@IgnoreExtraProperties
public final class CloudFolder {
	public String owner;
	public Long dateCreated, dateModified;
	public String name;
	public Boolean trashed;
	public List<StringPair> items;

	@Exclude
	public Map<String, Object> toMap() {
		HashMap<String, Object> ret = new HashMap<String, Object>();

		// owner and trashed are written only when set, while name is written even when null.
		if (owner != null)
			ret.put("owner", owner);
		ret.put("dateCreated",
				(dateCreated != null) ? dateCreated
						: (App.useTimestamps ? FieldValue.serverTimestamp()
								: ServerValue.TIMESTAMP));
		ret.put("dateModified",
				(dateModified != null) ? dateModified
						: (App.useTimestamps ? FieldValue.serverTimestamp()
								: ServerValue.TIMESTAMP));
		ret.put("name", name);
		List<Object> files = new ArrayList<Object>();
		// A null items list is written as an empty list, so the key is always present.
		if (items != null)
			for (StringPair g : items)
				files.add(g.toMap());
		ret.put("items", files);
		if (trashed != null)
			ret.put("trashed", trashed);

		return ret;
	}

	@Override
	@Exclude
	public String toString() {
		// Leaves out items and trashed.
		return "{ owner=" + owner + ", dateCreated=" + dateCreated
				+ ", dateModified=" + dateModified + ", name=" + name + " }";
	}
}
