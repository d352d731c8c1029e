/*
 * Maps one row of the experts table through ORMLite and also moves the same data between Android
 * components as a Parcel. Training goals are kept as a comma-separated string of integer codes:
 * getGoals resolves each code through a TrainingGoalBusiness lookup, and setGoals builds the
 * string from goal positions with getGoalsListAsString. The fields galleryImages, plansFromExpert
 * and totalPlansFromExpert carry no DatabaseField annotation, so they are filled only through
 * setters or readFromParcel. writeChildAttributesToParcel and readFromParcel must handle the
 * fields in the same order, because a Parcel is read back sequentially.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.util.TranslationUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@DatabaseTable(tableName = "experts")
public class Expert extends DatabaseIdentificationParcable {

	@DatabaseField
	private String fname;

	@DatabaseField
	private String lname;

	@DatabaseField
	private String description;

	@DatabaseField
	private String expertism;

	/**
	 * Held in the goals column as integer codes joined by commas, for example "1,3"; null means no
	 * goals.
	 */
	@DatabaseField(columnName = "goals")
	private String goalIds;

	@DatabaseField
	private String education;

	@DatabaseField
	private String advancedEducation;

	@DatabaseField
	private String rewards;

	@DatabaseField
	private int practiceExperience;

	/**
	 * With foreignAutoCreate and foreignAutoRefresh, ORMLite creates the referenced Image row when
	 * the expert is created and loads the image's fields when the expert is queried.
	 */
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image detailImage;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image previewImage;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image galleryImage1;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image galleryImage2;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image galleryImage3;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image galleryImage4;

	@Deprecated
	@DatabaseField(foreign = true, foreignAutoCreate = true, foreignAutoRefresh =
			true)
	private Image galleryImage5;

	/**
	 * Persisted in the galleryImages column and defaults to an empty string, while the
	 * galleryImages collection below stays in memory only and is null until a setter or the parcel
	 * fills it.
	 */
	@DatabaseField(columnName = "galleryImages")
	private String galleryImagesAsString="";
	private Collection<Image> galleryImages=null;


	/**
	 * Neither plan field is a database column, so both are lost on a database round trip and
	 * survive only through the parcel.
	 */
	private int totalPlansFromExpert;
	private Map<String, Integer> plansFromExpert;

	@DatabaseField
	private String gender;

	public Expert() {
		super(10);
	}


	public String getAdvancedEducation() {
		return advancedEducation;
	}

	public String getDescription() {
		return description;
	}

	public Image getDetailImage() {
		return detailImage;
	}

	public String getEducation() {
		return education;
	}

	public String getExpertism() {
		return expertism;
	}

	public String getFname() {
		return fname;
	}

	/**
	 * Returns a copy of the gallery images, or an empty list if none are set.
	 */
	public ArrayList<Image> getGalleryImages() {
		return galleryImages==null?new ArrayList<Image>():new ArrayList<Image>(galleryImages);
	}

	public String getGalleryImagesAsString() {
		return galleryImagesAsString;
	}

	/**
	 * Collects the images stored in the old gallery image columns.
	 */
	@Deprecated
	public ArrayList<Image> getGalleryImagesFromOldColums() {
		ArrayList<Image> images = new ArrayList<Image>();
		
		// Keeps the columns in order 1 to 5 and skips empty ones, so the result holds between zero
		// and five images.
		if(galleryImage1!=null) {
			images.add(galleryImage1);
		}
		if(galleryImage2!=null) {
			images.add(galleryImage2);
		}
		if(galleryImage3!=null) {
			images.add(galleryImage3);
		}
		if(galleryImage4!=null) {
			images.add(galleryImage4);
		}
		if(galleryImage5!=null) {
			images.add(galleryImage5);
		}
		
		return images;
	}

	public String getGender() {
		return gender;
	}

	public TargetGender getGenderEnum() {
		// Precondition: gender must be set. Only "m" maps to MALE, and every other value maps to
		// FEMALE.
		return gender.equals("m") ? TargetGender.MALE : TargetGender.FEMALE;
	}

	public List<TrainingGoal> getGoals() {
		List trainingGoals = new ArrayList<>();

		if(goalIds != null) {
			// Each token must be a plain integer, because a token such as " 3" makes
			// Integer.valueOf throw. String.split drops trailing empty tokens, and inner ones such
			// as the middle of "1,,3" are skipped by the length check below, so "1,,3" gives two
			// goals.
			String[] goals = goalIds.split("\\,");

			EnumLookup lookup = new TrainingGoalBusiness();

			for(int i = 0; i < goals.length; i++) {
				if(goals[i] != null && goals[i].length() > 0)
					trainingGoals.add(lookup.findByCode(Integer.valueOf(goals[i])));
			}
		}

		return trainingGoals;
	}

	public String getGoalsAsStringForView(String divider) {
		StringBuilder sb = new StringBuilder();
		List<TrainingGoal> enums = getGoals();
		Iterator<TrainingGoal> iterator = enums.iterator();

		// The divider goes only between labels, so two goals give "A, B" with no trailing divider,
		// and no goals give "".
		while(iterator.hasNext()) {
			TrainingGoal en = iterator.next();
			sb.append(TranslationUtil.getString(en.getLabelRes()));
			if(iterator.hasNext())
				sb.append(divider);
		}

		return sb.toString();
	}

	public String getGoalsAsStringForView() {
		return getGoalsAsStringForView(", ");
	}

	public String getGoalsListAsString(List<TrainingGoal> list) {
		String goalIds = "";

		// Joins each goal's position with commas: goals at positions 2 and 5 give "2,5", and an
		// empty list gives "".
		for(int i = 0; i < list.size(); i++) {
			goalIds += list.get(i).getPosition();
			if(i < list.size() - 1)
				goalIds += ",";
		}

		return goalIds;
	}

	/**
	 * Yields "|Expert|<local id>|<api id>|", so two experts share a hash only when both ids match.
	 */
	public String getHash() {
		StringBuffer s = new StringBuffer();

		s.append("|").append(Expert.class.getSimpleName()).append("|");
		s.append(getId()).append("|");
		s.append(getApiId()).append("|");

		return s.toString();
	}

	public String getLname() {
		return lname;
	}

	/**
	 * A space is added only when both parts exist: fname "Ann" with lname null gives "Ann", only
	 * lname "Lee" gives "Lee", and both null give "".
	 */
	public String getName() {
		String fullName = "";

		if(fname != null) {
			fullName += fname;
		}
		
		if (lname != null) {
			if (fullName.isEmpty()) {
				fullName += lname;
			}
			else {
				fullName += " " + lname;
			}
		}
		return fullName;
	}

	public HashMap<String, Integer> getPlansFromExpert() {
		// Returns a new map each time, so changes made by the caller never reach this expert. When
		// nothing has been set, an empty map is returned.
		return plansFromExpert!=null?new HashMap<>(plansFromExpert):new HashMap<String, Integer>();
	}

	public int getPracticeExperience() {
		return practiceExperience;
	}

	@Deprecated
	public Image getPreviewImage() {
		return previewImage;
	}

	public String getRewards() {
		return rewards;
	}

	public int getTotalPlansFromExpert() {
		return totalPlansFromExpert;
	}

	/*Parcelable implementation*/
	@Override
	protected void writeChildAttributesToParcel(Parcel dest, int flags) {
		dest.writeString(fname);
		dest.writeString(lname);
		dest.writeString(description);
		dest.writeString(expertism);
		dest.writeString(goalIds);
		dest.writeString(education);
		dest.writeString(advancedEducation);
		dest.writeString(rewards);
		dest.writeInt(practiceExperience);
		// Of the image references, only detailImage and previewImage go into the parcel. The five
		// old gallery columns are not written.
		ParcelableCache.writeParcelable(detailImage, flags, dest);
		ParcelableCache.writeParcelable(previewImage, flags, dest);
		dest.writeString(gender);
		dest.writeString(galleryImagesAsString);
		ParcelableCache.write(galleryImages, flags, dest);
		ParcelableCache.writeMap(plansFromExpert, flags, dest);
		dest.writeInt(totalPlansFromExpert);
	}

	@Override
	public void readFromParcel(Parcel in) {
		// Base fields come first, then these fields in exactly the order written above. Reordering
		// or adding a field on only one side shifts every later value.
		super.readFromParcel(in);

		setFname(in.readString());
		setLname(in.readString());
		setDescription(in.readString());
		setExpertism(in.readString());
		setGoalIds(in.readString());
		setEducation(in.readString());
		setAdvancedEducation(in.readString());
		setRewards(in.readString());
		setPracticeExperience(in.readInt());
		setDetailImage(ParcelableCache.readParcelable(Image.class, in));
		setPreviewImage(ParcelableCache.readParcelable(Image.class, in));
		setGender(in.readString());
		setGalleryImagesAsString(in.readString());
		setGalleryImages(ParcelableCache.read(Image.class, in));
		setPlansFromExpert(ParcelableCache.readMap(String.class, Integer.class, in));
		setTotalPlansFromExpert(in.readInt());
	}

	/* Setters */
	public void setAdvancedEducation(String advancedEducation) {
		this.advancedEducation = advancedEducation;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetailImage(Image detailImageId) {
		this.detailImage = detailImageId;
	}

	public void setEducation(String education) {
		this.education = education;
	}

	public void setExpertism(String expertism) {
		this.expertism = expertism;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public void setGalleryImages(Collection<Image> galleryImages) {
		this.galleryImages = galleryImages;
	}

	public void setGalleryImagesAsString(String galleryImagesAsString) {
		this.galleryImagesAsString = galleryImagesAsString;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public void setGoalIds(String goals) {
		this.goalIds = goals;
	}

	public void setGoals(List<TrainingGoal> trainingGoals) {
		// Replaces any earlier goalIds string completely. An empty list stores "".
		this.goalIds = getGoalsListAsString(trainingGoals);
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public void setPlansFromExpert(Map<String, Integer> plansFromExpert) {
		this.plansFromExpert = plansFromExpert;
	}

	public void setPracticeExperience(int practiceExperience) {
		this.practiceExperience = practiceExperience;
	}

	@Deprecated
	public void setPreviewImage(Image previewImage) {
		this.previewImage = previewImage;
	}

	public void setRewards(String rewards) {
		this.rewards = rewards;
	}

	public void setTotalPlansFromExpert(int totalPlaysFromExpert) {
		this.totalPlansFromExpert = totalPlaysFromExpert;
	}

	@Override
	public String toString() {
		// Null name parts appear as the text "null", each followed by a line break.
		String ret = "";
		ret += getFname() + "\n";
		ret += getLname() + "\n";

		return ret;
	}

}
