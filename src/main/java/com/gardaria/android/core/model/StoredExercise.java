/*
 * Persists an exercise whose images are StoredImage rows: gallery images as an eagerly loaded
 * foreign collection, and detail and preview images as single foreign references. getAllImages
 * gathers all three sources into one list. Images are parcelled through ParcelableCache, and
 * readFromParcel reads alternative IDs, gallery, detail and preview in the same order
 * writeChildAttributesToParcel writes them. Status and visibility are stored in the table but not
 * parcelled.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.context.ParcelableCache;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@DatabaseTable(tableName = "storedexercise")
public class StoredExercise extends BaseExercise<StoredImage> {

	/**
	 * The gallery loads together with the exercise, and maxEagerLevel 1 limits how deep eager
	 * collections nest.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 1)
	private Collection<StoredImage> galleryImages;

	@DatabaseField
	private String alternativeExerciseIds;

	@DatabaseField
	private String status;
	@DatabaseField
	private boolean visibility;

	/**
	 * foreignAutoCreate inserts the image if it has no id yet when the exercise is created, and
	 * foreignAutoRefresh loads its columns when the exercise is read.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	protected StoredImage detailImage = null;

	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	protected StoredImage previewImage = null;

	public StoredExercise() {
		super(6);
	}

	/**
	 * The order is detail, preview, then gallery. Null entries are skipped but duplicates are
	 * kept, so an image that is also in the gallery appears twice. The method returns a fresh
	 * list, which is empty when no image is set.
	 */
	public List<StoredImage> getAllImages() {
		List<StoredImage> result = new ArrayList<StoredImage>();

		if (getDetailImage() != null) {
			result.add(getDetailImage());
		}

		if (getPreviewImage() != null) {
			result.add(getPreviewImage());
		}

		if (getGalleryImages() != null) {
			result.addAll(getGalleryImages());
		}

		return result;
	}

	public String getAlternativeExerciseIds() {
		return alternativeExerciseIds;
	}

	public Collection<StoredImage> getGalleryImages() {
		return galleryImages;
	}

	public String getStatus() {
		return status;
	}

	public boolean hasStatusRemoved() {
		// Only the exact lowercase value "deleted" counts; a null status or any other value gives
		// false.
		if (status != null && status.equals("deleted")) {
			return true;
		}
		return false;
	}

	public boolean isVisibility() {
		return visibility;
	}

	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		setAlternativeExerciseIds(in.readString());
		setGalleryImages(ParcelableCache.read(StoredImage.class, in));

		setDetailImage(ParcelableCache.readParcelable(StoredImage.class, in));
		setPreviewImage(ParcelableCache.readParcelable(StoredImage.class, in));
	}

	public void setAlternativeExerciseIds(String alternativeExerciseIds) {
		this.alternativeExerciseIds = alternativeExerciseIds;
	}

	public void setGalleryImages(Collection<StoredImage> galleryImages) {
		this.galleryImages = galleryImages;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setVisibility(boolean visibility) {
		this.visibility = visibility;
	}

	@Override
	protected void writeChildAttributesToParcel(Parcel dest, int flags) {
		super.writeChildAttributesToParcel(dest, flags);

		dest.writeString(getAlternativeExerciseIds());

		ParcelableCache.write(getGalleryImages(), flags, dest);

		ParcelableCache.writeParcelable(detailImage, flags, dest);
		ParcelableCache.writeParcelable(previewImage, flags, dest);
	}

	@Override
	public StoredImage getDetailImage() {
		return detailImage;
	}

	@Override
	public StoredImage getPreviewImage() {
		return previewImage;
	}

	@Override
	public void setDetailImage(StoredImage detailImage) {
		this.detailImage = detailImage;
	}

	@Override
	public void setPreviewImage(StoredImage previewImage) {
		this.previewImage = previewImage;
	}
}
