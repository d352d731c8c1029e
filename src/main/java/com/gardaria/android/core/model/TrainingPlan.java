/*
 * Stores a training plan as an ORMLite row and moves it between Android components as a Parcel.
 * Its days are split into originals and copies by whether each day has an eager original day.
 * Goal, frequency, fitness level, focus, equipment and plan type are stored as int codes,
 * comma-separated code strings or a title, and are turned back into objects through lookup classes
 * on every getter call. readFromParcel must read fields in exactly the order
 * writeChildAttributesToParcel writes them. Some fields, such as visibility and recommendation
 * data, exist only in the Parcel and are not database columns.
 */
package com.gardaria.android.core.model;

import android.os.Parcel;
import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.gardaria.android.context.ParcelableCache;
import com.gardaria.android.ui.dimens.Dimens;
import com.gardaria.android.exception.ValidationException;
import com.gardaria.android.core.model.dao.EnumLookup;
import com.gardaria.android.core.model.dao.EquipmentCatalog;
import com.gardaria.android.core.model.dao.GoalRepository;
import com.gardaria.android.core.model.dao.LevelRepository;
import com.gardaria.android.core.model.dao.PlanTypeRepository;
import com.gardaria.android.core.model.dao.TrainingGoalBusiness;
import com.gardaria.android.core.model.dao.TrainingSplitBusiness;
import com.gardaria.android.core.model.filter.BodyFocus;
import com.gardaria.android.core.model.filter.ChangeLevel;
import com.gardaria.android.core.model.filter.FitnessLevel;
import com.gardaria.android.core.model.filter.PlanStatus;
import com.gardaria.android.core.model.filter.SplitPlan;
import com.gardaria.android.core.model.filter.TargetGender;
import com.gardaria.android.core.model.filter.TrainingFrequency;
import com.gardaria.android.core.model.filter.TrainingGoal;
import com.gardaria.android.core.model.filter.UserType;
import com.gardaria.android.util.DateUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * TrainingPlan represents the root of the training data hierarchy.
 * <p/>
 * A {@link TrainingPlan} holds {@link TrainingDay}s, which hold
 * {@link TrainingContainer}s, which in turn hold {@link ExerciseContainer}s.
 */
@DatabaseTable(tableName = "training_plan")
public class TrainingPlan extends DatabaseIdentificationParcable {

	@DatabaseField
	private String description;

	@DatabaseField
	private String explanatoryText;

	/**
	 * ORMLite stores only the expert's id in expert_id. foreignAutoCreate inserts an expert that
	 * has no id yet when this plan is created, and foreignAutoRefresh loads the full expert
	 * whenever a plan is read.
	 */
	@DatabaseField(columnName = "expert_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Expert expert;

	/**
	 * Loaded eagerly together with the plan, following nested eager collections down to six
	 * levels, so every day, container and exercise is in memory after a query.
	 */
	@ForeignCollectionField(eager = true, maxEagerLevel = 6)
	private Collection<TrainingDay> trainingDays;

	/**
	 * -1 marks an unset gender; setGender(TargetGender) and the Parcel replace it with a
	 * TargetGender value.
	 */
	@DatabaseField
	private int gender = -1;

	@DatabaseField(columnName = "timePerSession")
	private int timePerSession = -1;

	/**
	 * Comma-separated numeric equipment identifiers, for example "2,5"; built by
	 * getEquipmentListAsString and parsed by getEquipment.
	 */
	@DatabaseField
	private String equipments;

	@DatabaseField(columnName = "title")
	private String title;

	/**
	 * These three ids are codes resolved through EnumLookup implementations in getGoal,
	 * getFrequency and getFitnessLevel; they default to 0 when never set.
	 */
	@DatabaseField
	private int goalId;

	@DatabaseField
	private int trainingFrequencyId;

	@DatabaseField
	private int fitnessLevelId;

	/**
	 * Comma-separated BodyFocus positions, written by listToString and read by stringToList.
	 */
	@DatabaseField(columnName = "trainingFocusses")
	private String trainingFocusIds;

	/**
	 * Date fields hold epoch milliseconds, with 0 meaning not set; setStartedDate relies on this
	 * when it decides whether to overwrite.
	 */
	@DatabaseField(columnName = "creationDate")
	private Long creationDate = (long) 0;

	@DatabaseField
	private Long startedDate = (long) 0;

	@DatabaseField
	private int recommendedDuration = -1;

	/**
	 * Holds the SplitPlan title written by setPlanType; getPlanType looks the plan up again by
	 * that name.
	 */
	@DatabaseField(columnName = "planType")
	private String planTypeId;

	// Image

	@DatabaseField(columnName = "detailImage_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Image detailImage = null;

	@DatabaseField(columnName = "previewImage_id", foreign = true, foreignAutoCreate = true, foreignAutoRefresh = true)
	private Image previewImage = null;

	private boolean isExpertRecommendation = false;

	private String recommendationType = null;
	
	@DatabaseField
	private Long endDate = (long) 0;
	
	/**
	 * These Integer codes are turned into enums through fromValue in getCategoryTypeEnum,
	 * getCustomizationTypeEnum and getOriginType.
	 */
	@DatabaseField(columnName = "categoryType")
	private Integer categoryType = 0;
	
	@DatabaseField(columnName = "originType")
	private Integer originType = 0;
	
	@DatabaseField(columnName = "customizationType")
	private Integer customizationType = 0;
	
	@Deprecated
	@DatabaseField
	private boolean hasExtraWeek = false;
	
	@DatabaseField(columnName = "changedPermanently")
	private boolean changedPermanently = false;
	
	@DatabaseField(columnName = "archivedDate")
	private Long archivedDate = (long) 0;
	
	@DatabaseField(columnName = "isTemporary")
	private boolean isTemporary = false;
	
	@DatabaseField(columnName = "is_premium")
	private boolean isPremium = false;
	
	/**
	 * Used to toggle the visibility of the plan.
	 */
	private boolean visible;
	
	/**
	 * Each FIELDNAME__ constant repeats the columnName of the matching field above, so the two
	 * must be changed together.
	 */
	public static final String FIELDNAME__ARCHIVED_DATE = "archivedDate";
	
	public static final String FIELDNAME__CATEGORY_TYPE = "categoryType";
	
	public static final String FIELDNAME__COSTUMIZATION_TYPE = "customizationType";
	
	public static final String FIELDNAME__CREATION_DATE = "creationDate";
	
	public static final String FIELDNAME__PLAN_TYPE = "planType";

	public static final String FIELDNAME__DETAIL_IMAGE = "detailImage_id";

	public static final String FIELDNAME__PREVIEW_IMAGE = "previewImage_id";

	public static final String FIELDNAME__EXPERT = "expert_id";

	public static final String FIELDNAME__IS_PREMIUM = "is_premium";
	
	public static final String FIELDNAME__ORIGIN_TYPE = "originType";
	
	public static final String FIELDNAME__CHANGED_PERMANENTLY = "changedPermanently";
	
	public static final String FIELDNAME__IS_TEMPORARY = "isTemporary";
	
	public static final String FIELDNAME__TITLE = "title";
	
	public static final String FIELDNAME__TIME_PER_SESSION = "timePerSession";

	/**
	 * Default constructor needed by ORMLite.
	 */
	public TrainingPlan() {
		super(1);
	}
	
	public TrainingPlan(int id) {
		super(id);
	}

	/**
	 * Creates the backing list on first use, so days can be added before ORMLite or a Parcel has
	 * supplied a collection.
	 */
	public void addTrainingDay(TrainingDay trainingDay) {
		if (trainingDays == null) {
			trainingDays = new ArrayList<TrainingDay>();
		}
		trainingDays.add(trainingDay);
	}

	/**
	 * If no collection exists yet, the given list itself becomes the plan's collection, so later
	 * changes the caller makes to that list also show up in the plan.
	 */
	public void addTrainingDays(ArrayList<TrainingDay> days) {
		if (trainingDays == null) {
			trainingDays = days;
		} else {
			for (TrainingDay day : days) {
				trainingDays.add(day);
			}
		}
	}

	/**
	 * Collects the exercise containers of all copied training days.
	 * 
	 * @return List of all exercise containers of the copied training days.
	 */
	public ArrayList<ExerciseContainer> getAllCopiedExerciseContainer() {
		// Flattens two levels: for each copied day, takes each of its training containers, then
		// adds that container's exercise containers in order.
		ArrayList<ExerciseContainer> allExerciseContainers = new ArrayList<ExerciseContainer>();
		for (TrainingDay day : getCopiedTrainingDays()) {
			for (TrainingContainer container : day.getTrainingContainer()) {
				allExerciseContainers.addAll(container.getExerciseContainer());
			}
		}
		return allExerciseContainers;
	}

	/**
	 * Collects the exercises of all copied training days.
	 * 
	 * @return List of all exercises of the copied training days.
	 */
	public ArrayList<Exercise> getAllCopiedExercises() {
		ArrayList<Exercise> allExercises = new ArrayList<Exercise>();
		for (TrainingDay day : getCopiedTrainingDays()) {
			allExercises.addAll(day.getAllExercises());
		}
		return allExercises;
	}

	/**
	 * The counterpart of getAllSets, gathering sets only from days that have no original day.
	 */
	public ArrayList<ExerciseSet> getAllOriginalSets() {
		ArrayList<ExerciseSet> allSets = new ArrayList<ExerciseSet>();
		for (TrainingDay day : getOriginalTrainingDays()) {
			allSets.addAll(day.getAllSets());
		}
		return allSets;
	}

	/**
	 * Collects the exercises of all training days.
	 * 
	 * @return List of all exercises of the training plan.
	 */
	public ArrayList<Exercise> getAllExercises() {
		ArrayList<Exercise> allExercises = new ArrayList<Exercise>();
		for (TrainingDay day : getTrainingDays()) {
			allExercises.addAll(day.getAllExercises());
		}

		return allExercises;
	}

	/**
	 * Returns all Images used by this plan.
	 * 
	 * @return Image entities of this plan
	 */
	public ArrayList<Image> getAllImageEntities() {
		// Sets the image widths first, so callers receive the preview and detail images already
		// sized; the list holds at most two entries, preview first.
		setPreferredImageWidths();
		ArrayList<Image> imageEntities = new ArrayList<Image>();
		if (previewImage != null) {
			imageEntities.add(previewImage);

		}
		if (detailImage != null) {
			imageEntities.add(detailImage);
		}

		return imageEntities;
	}
	
	/**
	 * Collects the sets of all copied training days.
	 * 
	 * @return List of all sets of the copied training days.
	 */
	public ArrayList<ExerciseSet> getAllSets() {
		ArrayList<ExerciseSet> allSets = new ArrayList<ExerciseSet>();
		for (TrainingDay day : getCopiedTrainingDays()) {
			allSets.addAll(day.getAllSets());
		}

		return allSets;
	}

	public Long getArchivedDate() {
		return archivedDate;
	}

	public Integer getCategoryType() {
		return categoryType;
	}

	public PlanStatus getCategoryTypeEnum() {
		return PlanStatus.fromValue(getCategoryType());
	}

	public ArrayList<TrainingContainer> getCopiedTrainingContainer() {
		ArrayList<TrainingContainer> trainingContainers = new ArrayList<TrainingContainer>();
		for (TrainingDay day : getCopiedTrainingDays()) {
			trainingContainers.addAll(day.getTrainingContainer());
		}
		return trainingContainers;
	}

	/**
	 * A day counts as a copy when getEagerOriginalTrainingDay returns non-null.
	 * getOriginalTrainingDays keeps exactly the other days, so together the two lists split every
	 * day once.
	 */
	public ArrayList<TrainingDay> getCopiedTrainingDays() {
		ArrayList<TrainingDay> copiedTrainingDays = new ArrayList<TrainingDay>();
		for (TrainingDay day : getTrainingDays()) {
			TrainingDay originalDay = day.getEagerOriginalTrainingDay();
			if (originalDay != null) {
				copiedTrainingDays.add(day);
			}
		}
		return copiedTrainingDays;
	}

	public Long getCreationDate() {
		return creationDate;
	}

	public Integer getCustomizationType() {
		return customizationType;
	}

	public ChangeLevel getCustomizationTypeEnum() {
		return ChangeLevel.fromValue(getCustomizationType());
	}

	public String getDescription() {
		return description;
	}

	public Image getDetailImage() {
		return detailImage;
	}

	public Long getEndedDate() {
		return this.endDate;
	}

	/**
	 * Getting the textually coded equipment list as an array of {@link TrainingEquipment} objects.
	 * 
	 * If no equipment is used, we return an empty array, never NULL.
	 * 
	 * @return List of used equipment.
	 */
	public ArrayList<TrainingEquipment> getEquipment() {
		// Returns an empty list when equipments is null or holds only empty tokens.
		ArrayList<TrainingEquipment> result = new ArrayList<TrainingEquipment>();
		
		if( this.equipments != null ) {
			// Each non-empty token is parsed and used as an index into the catalog's equipment
			// array; for "2,5" the result holds the entries at indexes 2 and 5.
			String[] ids = this.equipments.split( "\\," );
			EquipmentCatalog equipmentCatalog = new EquipmentCatalog();
			
			for (int i = 0; i < ids.length; i++) {
				if (! ids[i].isEmpty()) {
					result.add( equipmentCatalog.getEquipments()[Integer.valueOf(ids[i])] );
				}
			}
		}
		
		return result;
	}

	public Expert getExpert() {
		return expert;
	}

	public String getExplanatoryText() {
		return explanatoryText;
	}

	/**
	 * Each call creates a new lookup and resolves the stored code, so nothing is cached;
	 * getFrequency and getGoal work the same way.
	 */
	public FitnessLevel getFitnessLevel() {
		EnumLookup<FitnessLevel> lookup = new GoalRepository();
		return lookup.findByCode(fitnessLevelId);
	}

	public TrainingFrequency getFrequency() {
		EnumLookup<TrainingFrequency> lookup = new PlanTypeRepository();
		return lookup.findByCode(trainingFrequencyId);
	}

	public TargetGender getGender() {
		return TargetGender.fromValue(gender);
	}

	/**
	 * Only a gender resolving to TargetGender.MALE gives "m"; every other value, including the
	 * unset -1, gives "f".
	 */
	public String getGenderString() {
		if( getGender() == TargetGender.MALE)
			return "m";
		return "f";

	}

	public TrainingGoal getGoal() {
		EnumLookup<TrainingGoal> lookup = new TrainingGoalBusiness();
		return lookup.findByCode(goalId);
	}

	/**
	 * Gives a string such as "|TrainingPlan|12|34|" from the local id and the API id.
	 */
	public String getHash() {
		return "|" + TrainingPlan.class.getSimpleName() + "|" + getId() + "|"
				+ getApiId() + "|";
	}

	public UserType getOriginType() {
		return UserType.fromValue(getOriginTypeRaw());
	}

	/**
	 * Keeps days whose original day is null, which is the complement of getCopiedTrainingDays.
	 */
	public ArrayList<TrainingDay> getOriginalTrainingDays() {
		ArrayList<TrainingDay> originalTrainingDays = new ArrayList<TrainingDay>();
		for (TrainingDay day : getTrainingDays()) {
			TrainingDay originalDay = day.getEagerOriginalTrainingDay();
			if (originalDay == null) {
				originalTrainingDays.add(day);
			}
		}
		return originalTrainingDays;
	}

	public SplitPlan getPlanType() {
		TrainingSplitBusiness repo = new TrainingSplitBusiness();
		return repo.findByName(planTypeId);
	}

	public Image getPreviewImage() {
		return previewImage;
	}

	public String getRecommendationType() {
		return recommendationType;
	}

	public int getRecommendedDuration() {
		return recommendedDuration;
	}

	public Long getStartedDate() {
		return startedDate;
	}

	public int getTimePerSession() {
		return timePerSession;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Returns a fresh copy, so adding to or removing from the result never changes the plan;
	 * returns an empty list when no days are set.
	 */
	public ArrayList<TrainingDay> getTrainingDays() {
		return trainingDays != null ? new ArrayList<TrainingDay>(trainingDays) : new ArrayList<TrainingDay>();
	}

	/**
	 * A null id string gives an empty list; otherwise the result comes from stringToList.
	 */
	public List<BodyFocus> getTrainingFocuses() {
		List<BodyFocus> result = new ArrayList<BodyFocus>();
		if( this.trainingFocusIds != null ) {
			result = stringToList( this.trainingFocusIds );
		}
		
		return result;
	}
	
	public int getTrainingFrequencyId() {
		return trainingFrequencyId;
	}

	public boolean getVisible() {
		return visible;
	}
	
	@Deprecated
	public boolean hasExtraWeek() {
		return this.hasExtraWeek;
	}

	public boolean isChangedPermanently() {
		return changedPermanently;
	}
	
	/**
	 * Compares the origin resolved from originType with UserType.USER.
	 */
	public boolean isCreatedByUser() {
		return getOriginType().equals(UserType.USER);
	}

	public boolean isExpertRecommendation() {
		return isExpertRecommendation;
	}

	public boolean isPremium() {
		return isPremium;
	}

	public boolean isTemporary() {
		return isTemporary;
	}

	/**
	 * The base class fields are read first, then this class's fields in the same order
	 * writeChildAttributesToParcel writes them; adding or reordering a field on one side only
	 * shifts every later value.
	 */
	@Override
	public void readFromParcel(Parcel in) {
		super.readFromParcel(in);

		setTitle(in.readString());
		setDescription(in.readString());
		setExplanatoryText(in.readString());
		setGender(in.readInt());
		setTimePerSession(in.readInt());
		setCreationDate(in.readLong());
		setStartedDate(in.readLong());
		setRecommendedDuration(in.readInt());
		setGoalId(in.readInt());
		setFrequencyId(in.readInt());
		setFitnessLevelId(in.readInt());
		setPlanTypeId(in.readString());

		setDetailImage(ParcelableCache.readParcelable(Image.class, in));
		setPreviewImage(ParcelableCache.readParcelable(Image.class, in));
		setEquipments(in.readString());
		setTrainingFocusIds(in.readString());
		setExpert(ParcelableCache.readParcelable(Expert.class, in));
		setTrainingDays(ParcelableCache.read(TrainingDay.class, in));
		// Booleans travel as ints, and only 1 reads as true.
		setExpertRecommendation(in.readInt() == 1);
		setRecommendationType(in.readString());
		setEndDate(in.readLong());
		setCategoryType(in.readInt());
		setCustomizationType(in.readInt());
		setChangedPermanently(in.readInt() == 1);
		setArchivedDate(in.readLong());
		setOriginTypeRaw(in.readInt());
		setIsTemporary(in.readInt() == 1);
		this.setVisible(in.readInt() == 1);
		this.setPremium(in.readInt() == 1);
	}

	public void setArchivedDate(Long archivedDate) {
		this.archivedDate = archivedDate;
	}

	public void setCategoryType(int categoryType) {
		this.categoryType = categoryType;
	}

	/**
	 * The enum setters store the enum's numeric value, which the matching getters convert back
	 * with fromValue.
	 */
	public void setCategoryTypeEnum(PlanStatus categoryType) {
		setCategoryType(categoryType.getValue());
	}

	/**
	 * Sets whether the plan was changed permanently or not.
	 * 
	 * @param changed
	 */
	public void setChangedPermanently(boolean changed){
		this.changedPermanently = changed;
	}

	/**
	 * Setting the creation date of this plan.
	 * 
	 * @param creationDate
	 */
	public void setCreationDate(Long creationDate) {
		this.creationDate = creationDate;
	}

	public void setCustomizationType(Integer customizationType) {
		this.customizationType = customizationType;
	}

	public void setCustomizationTypeEnum(ChangeLevel customizationType) {
		setCustomizationType(customizationType.getValue());
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setDetailImage(Image detailImage) {
		this.detailImage = detailImage;
	}

	public void setEndDate(long endDate) {
		this.endDate= endDate;
	}

	public void setEquipment(ArrayList<TrainingEquipment> equipments) {
		this.equipments = getEquipmentListAsString(equipments);
	}

	public void setEquipments(String equipments) {
		this.equipments = equipments;
	}

	public void setExpert(Expert expert) {
		this.expert = expert;
	}

	public void setExpertRecommendation(boolean isExpertRecommendation) {
		this.isExpertRecommendation = isExpertRecommendation;
	}

	public void setExplanatoryText(String explanatoryText) {
		this.explanatoryText = explanatoryText;
	}

	/**
	 * Stores the enum's position, which getFitnessLevel later passes to findByCode.
	 */
	public void setFitnessLevel(FitnessLevel fitnessLevel) {
		this.fitnessLevelId = fitnessLevel.getPosition();
	}

	public void setFitnessLevelId(Integer trainingLevelId) {
		this.fitnessLevelId = trainingLevelId;
	}

	/**
	 * Unlike setGoal, a null frequency throws a ValidationException and leaves the stored id
	 * unchanged.
	 */
	public void setFrequency(TrainingFrequency trainingFrequency) {
		if( trainingFrequency != null ) {
			this.trainingFrequencyId = trainingFrequency.getPosition();
		}
		else {
			throw new ValidationException( "Can not set the frequency ID for a training plan if the frequency is NULL." );
		}
		
	}

	public void setFrequencyId(Integer trainingFrequencyId) {
		this.trainingFrequencyId = trainingFrequencyId;
	}
	
	public void setGender(TargetGender gender) {
		this.gender = gender.getValue();
	}

	private void setGender(int gender) {
		this.gender = gender;
	}

	public void setGender(String gender) {
		try {
			if (gender.equals("m")) {
				this.gender = TargetGender.MALE.getValue();
			} else if (gender.equals("f")) {
				this.gender = TargetGender.FEMALE.getValue();
			} else {
				throw new IllegalArgumentException("Gender is not 'm' or 'f'");
			}
		} catch (Exception e) {
		}
	}

	/**
	 * A null goal is ignored silently and the previous goalId is kept.
	 */
	public void setGoal(TrainingGoal goal) {
		if( goal != null ) {
			this.goalId = goal.getPosition();
		}
		
	}

	public void setGoalId(Integer goalId) {
		this.goalId = goalId;
	}
	
	public void setIsTemporary(boolean isTemporary) {
		this.isTemporary = isTemporary;
	}

	public void setOriginType(UserType originType) {
		this.setOriginTypeRaw(originType.getValue());
	}

	/**
	 * An ended plan gets today's noon timestamp from DateUtil; passing false resets endDate to 0.
	 */
	public void setPlanEnded(boolean isPlanEnded) {
		if(isPlanEnded) {
			this.endDate = DateUtil.noonTodayMillis();
		} else {
			this.endDate = (long) 0;
		}
	}

	/**
	 * Stores the plan type's title rather than an id; getPlanType resolves it with findByName.
	 */
	public void setPlanType(SplitPlan planType) {
		this.planTypeId = planType.getTitle();
	}

	public void setPlanTypeId(String planTypeId) {
		this.planTypeId = planTypeId;
	}
	
	public void setPremium(boolean isPremium) {
		this.isPremium = isPremium;
	}

	/**
	 * Setting the preview image.
	 * 
	 * @param previewImages
	 */
	public void setPreviewImage(Image previewImages) {
		this.previewImage = previewImages;

	}

	public void setRecommendationType(String recommendationType) {
		this.recommendationType = recommendationType;
	}

	public void setRecommendedDuration(int recommendedDuration) {
		this.recommendedDuration = recommendedDuration;
	}

	/**
	 * Setting the started date of this plan, unless one is already set.
	 */
	public void setStartedDate() {
		// Uses noon of the current day, and has an effect only while no started date is set.
		setStartedDate(DateUtil.noonTodayMillis());
	}

	/**
	 * Setting the started date of this plan, unless one is already set.
	 * 
	 * @param startedDate
	 */
	public void setStartedDate(Long startedDate) {
		setStartedDate(startedDate, false);
	}

	/**
	 * Without force, only a null or 0 date is replaced. For example, a stored 0 takes the new
	 * value, while an existing non-zero date stays unless force is true.
	 */
	public void setStartedDate(Long startedDate, boolean force) {
		// the started date is set only once unless forced
		if (force || (this.startedDate == null) || (this.startedDate == 0)) {
			this.startedDate = startedDate;
		}
	}

	public void setTimePerSession(int timePerSession) {
		this.timePerSession = timePerSession;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Setting the training days of this plan.
	 * 
	 * @param trainingDays
	 */
	public void setTrainingDays(Collection<TrainingDay> trainingDays) {
		this.trainingDays = trainingDays;
	}

	public void setTrainingFocusIds(String trainingFocusIds) {
		this.trainingFocusIds = trainingFocusIds;
	}

	/**
	 * A null list throws a ValidationException; an empty list stores "", which stringToList reads
	 * back as no focuses.
	 */
	public void setTrainingFocuses(List<BodyFocus> trainingFocuses) {
		if( trainingFocuses != null )	{
			this.trainingFocusIds = listToString( trainingFocuses );
		}
		else {
			throw new ValidationException( "Can not set the training focuses for a training plan if they are NULL." );
		}
	}
	
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Sets the preferred widths of the preview and detail images.
	 */
	private void setPreferredImageWidths() {

		// The preview width is a fixed 100, while the detail width comes from Dimens.sizeSmall.
		if (previewImage != null) {
			previewImage.setPreferredWidth(100);
		}

		if (detailImage != null) {
			detailImage.setPreferredWidth(Dimens.sizeSmall);
		}
	}

	/**
	 * The field order here is the Parcel format and must match readFromParcel exactly; images, the
	 * expert and the days go through ParcelableCache instead of direct writes.
	 */
	@Override
	protected void writeChildAttributesToParcel(Parcel out, int flags) {
		out.writeString(title);
		out.writeString(description);
		out.writeString(explanatoryText);
		out.writeInt(gender);
		out.writeInt(timePerSession);
		out.writeLong(creationDate);
		out.writeLong(startedDate);
		out.writeInt(recommendedDuration);
		out.writeInt(goalId);
		out.writeInt(trainingFrequencyId);
		out.writeInt(fitnessLevelId);
		out.writeString(planTypeId);

		ParcelableCache.writeParcelable(detailImage, flags, out);
		ParcelableCache.writeParcelable(previewImage, flags, out);

		out.writeString(equipments);
		out.writeString(trainingFocusIds);

		ParcelableCache.writeParcelable(expert, flags, out);
		// readFromParcel passes the value read here to setTrainingDays, which replaces the whole
		// collection rather than merging into it.
		ParcelableCache.write(trainingDays, flags, out);

		out.writeInt(isExpertRecommendation ? 1 : 0);
		out.writeString(recommendationType);
		out.writeLong(endDate);
		out.writeInt(categoryType);
		out.writeInt(customizationType);
		out.writeInt(changedPermanently ? 1 : 0);
		out.writeLong(archivedDate);
		out.writeInt(getOriginTypeRaw());
		out.writeInt(isTemporary ? 1 : 0);
		out.writeInt(this.visible ? 1 : 0);
		out.writeInt(isPremium ? 1 : 0);
	}

	/**
	 * Joins the numeric identifiers of the given equipment into a
	 * comma-separated string.
	 * 
	 * @param equipmentList
	 * @return Database representation of the used equipment.
	 */

	private String getEquipmentListAsString(
			ArrayList<TrainingEquipment> equipmentList) {
		// Joins the numeric identifiers with commas and no trailing comma; two items with
		// identifiers 3 and 7 give "3,7", and an empty list gives "".
		String equipments = "";

		for (int i = 0; i < equipmentList.size(); i++) {
			equipments += String.valueOf(equipmentList.get(i)
					.getIdentifierNumeric());

			// Add comma between the elements except at end.
			if (i < (equipmentList.size() - 1)) {
				equipments += ",";
			}
		}

		return equipments;

	}

	private Integer getOriginTypeRaw() {
		return originType;
	}

	private String listToString(List<BodyFocus> foci) {
		StringBuilder sb = new StringBuilder();
		// Joins BodyFocus positions in list order, so positions 1, 4 and 2 give "1,4,2"; a null or
		// empty list gives "".
		if( foci != null && ! foci.isEmpty() ) {
			int size = foci.size();
			for( int i = 0; i < size; i++ ) {
				if( i != 0 ) {
					sb.append(",");
				}
				sb.append(String.valueOf(foci.get(i).getPosition()));
			}
		}
		
		return sb.toString();
	}

	private void setOriginTypeRaw(Integer originType) {
		this.originType = originType;
	}
	
	private List<BodyFocus> stringToList(String ids) {
		List<BodyFocus> result = new ArrayList<BodyFocus>();
		// Splits on commas and resolves each token through findByCode; an empty or null string
		// gives an empty list.
		if( ! TextUtils.isEmpty( ids ) ) {
			String[] splittedIds = ids.split( "\\," );
			EnumLookup<BodyFocus> lookup = new LevelRepository();
		
			for( String idAsString : splittedIds ) {
				BodyFocus bf = lookup.findByCode( Integer.parseInt( idAsString ) );
				// Codes that the lookup cannot resolve are dropped, so the result can be shorter
				// than the stored id list.
				if( bf != null ) {
					result.add( bf );
				}
			}
		}
		
		return result;
	}
}
