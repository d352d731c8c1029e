/*
 * Maps an image row with ORMLite, adding a caption, name, on-device flag and preferred width to
 * BaseImage, plus an in-memory URI and cacheable flag. getHash extends the parent hash with the
 * name and width. Both parcel methods chain to BaseImage first and then handle this class's six
 * fields. readFromParcel must read those fields in exactly the order writeChildAttributesToParcel
 * writes them.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "image")
public class Image extends BaseImage {
	@DatabaseField
	private String caption;

	@DatabaseField(columnName = FIELDNAME_IMAGENAME)
	private String imageName;

	@DatabaseField(columnName = FIELDNAME_STOREDONDEVICE)
	private Boolean storedOnDevice = false;

	@DatabaseField(columnName = FIELDNAME_PREFERREDWIDTH)
	private int preferredWidth;

	private String imageUri;

	private boolean isCacheable = true;

	public static final String FIELDNAME_IMAGENAME = "imageName";
	public static final String FIELDNAME_STOREDONDEVICE = "storedOnDevice";
	public static final String FIELDNAME_PREFERREDWIDTH = "preferredWidth";

	public Image() {
		super(8);
	}

	public String getCaption() {
		return caption;
	}

	@Override
	public String getHash() {
		StringBuilder b = new StringBuilder();
		b.append(super.getHash());
		// Name and width follow the parent hash, each closed by a pipe: name "a.jpg" and width 300
		// add "a.jpg|300|", and a null name adds "null".
		b.append(imageName)
			.append("|")
			.append(preferredWidth)
			.append("|");
		return b.toString();
	}

	public String getImageName() {
		return imageName;
	}

	public String getImageUri() {
		return this.imageUri;
	}

	public boolean getIsCacheable() {
		return this.isCacheable;
	}

	public Integer getPreferredWidth() {
		return preferredWidth;
	}

	public Boolean isStoredOnDevice() {
		return storedOnDevice;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);
		setCaption(in.readString());
		setImageName(in.readString());
		// Booleans travel as ints, 1 for true and 0 for false; any other value reads back as
		// false.
		setIsStoredOnDevice(in.readInt() == 1);
		setPreferredWidth(in.readInt());
		setImageURI(in.readString());
		setIsCachable(in.readInt() == 1);
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public void setImageURI(String uri) {
		this.imageUri = uri;
	}

	public void setIsCachable(boolean isCacheable) {
		this.isCacheable = isCacheable;
	}

	public void setIsStoredOnDevice(Boolean storedOnDevice) {
		this.storedOnDevice = storedOnDevice;
	}

	public void setPreferredWidth(int preferredWidth) {
		this.preferredWidth = preferredWidth;
	}

	@Override
	protected void writeChildAttributesToParcel(Parcel dest, int flags) {
		super.writeChildAttributesToParcel(dest, flags);
		dest.writeString(caption);
		dest.writeString(imageName);
		// Unboxes storedOnDevice, so it must not be null when the image is parcelled.
		dest.writeInt(storedOnDevice ? 1 : 0);
		dest.writeInt(preferredWidth);
		dest.writeString(imageUri);
		dest.writeInt(isCacheable ? 1 : 0);
	}
}
