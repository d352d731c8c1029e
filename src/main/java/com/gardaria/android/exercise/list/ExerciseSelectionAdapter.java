/*
 * Builds the rows of an exercise selection list, each showing the exercise title in capitals, the
 * affected muscles text from ExerciseManager and a preview image loaded through ImageLoader. A row
 * view is inflated once, its child views are looked up once and kept in a ViewHolder, and recycled
 * rows reuse that holder, so getView only rebinds the data for the given position.
 */
package com.gardaria.android.exercise.list;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardaria.android.R;
import com.gardaria.android.core.model.StoredExercise;
import com.gardaria.android.core.model.StoredImage;
import com.gardaria.android.core.model.dao.ExerciseManager;
import com.gardaria.android.core.view.element.CustomClickableListSubView;
import com.gardaria.android.f.image.ImageLoader;
import com.gardaria.android.f.image.ImageOptions;
import com.gardaria.android.util.DeviceUtil;

import java.util.List;
import java.util.Locale;

/**
 * Array adapter that shows each StoredExercise as a selection row, reusing row views through a
 * ViewHolder kept in the row tag.
 */
public class ExerciseSelectionAdapter extends ArrayAdapter<StoredExercise> {

	/**
	 * getView reads entries from this field by position rather than through getItem.
	 */
	private final List<StoredExercise> exercises;
	private final static Integer baseListLayout = R.layout.base_list;
	private final LayoutInflater inflater;

	/**
	 * constructor
	 *
	 * @param exercises
	 */
	public ExerciseSelectionAdapter(final Context context,
			List<StoredExercise> exercises) {
		// The base layout is only the ArrayAdapter default; getView always inflates the exercise
		// row layout instead.
		super(context, baseListLayout, exercises);
		this.exercises = exercises;
		// The inflater is fetched once from the adapter's context and reused for every row.
		this.inflater = (LayoutInflater) this.getContext().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		final View rowView;
		// Only a fresh row is inflated and given a holder; a non-null convertView is expected to
		// carry the ViewHolder tag set here.
		if (convertView == null) {
			// attachToRoot is false because the list adds the returned row itself; passing parent
			// still applies its layout params.
			rowView = inflater.inflate(
					R.layout.plan_edit_exercise_selection_exercise_row, parent, false);
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleView = (TextView) rowView
					.findViewById(R.id.exercise_list_exerciseTitle);
			viewHolder.detailsView = (TextView) rowView
					.findViewById(R.id.exercise_list_exerciseDetails);
			viewHolder.imageView = (ImageView) rowView
					.findViewById(R.id.exercise_list_imageView);
			viewHolder.infoIconArea = (CustomClickableListSubView) rowView
					.findViewById(R.id.plan_edit_exericse_selection_exercise_row__infoicon_clickarea);
			rowView.setTag(viewHolder);

		} else {
			// A recycled row may have shown another position before, so everything below is set
			// again for this one.
			rowView = convertView;
		}
		// The holder was stored when the row was first inflated, so recycled rows skip the
		// findViewById lookups.
		ViewHolder holder = (ViewHolder) rowView.getTag();
		// Indexes by the adapter position, which stays within 0 to getCount() - 1.
		StoredExercise storedExercise = exercises.get(position);
		if (storedExercise != null) {
			StoredImage storedImage = storedExercise.getPreviewImage();
			final ExerciseManager exerciseManager = new ExerciseManager();
			// Uses the device locale, so casing rules differ per language, for example dotted
			// capitals in Turkish.
			holder.titleView.setText(storedExercise.getTitle().toUpperCase(
					Locale.getDefault()));
			holder.detailsView.setText(exerciseManager
					.getAffectedMusclesText(storedExercise));
			// The info icon's click handler reads the row position from this tag.
			holder.infoIconArea.setTag(position);

			// Without a preview image, no load is started for this row.
			if (storedImage != null) {
				final ImageOptions.Builder builder = new ImageOptions.Builder();
				builder.setPadding(R.drawable.icon_dummy_small);
				// Offline, a bundled placeholder replaces the stored image; the height is 90
				// either way.
				if (!DeviceUtil.isNetworkConnected()) {
					builder.setHeight(90);
					storedImage = new StoredImage();
					storedImage.setResourceId(R.drawable.icon_dummy_small);
				} else {
					builder.setHeight(90);
				}
				ImageLoader.loadStoredImage(holder.imageView, storedImage,
						builder.build());
			}
		}
		return rowView;
	}

	/**
	 * Caches the four child views of one row so that rebinding needs no view lookups; a field is
	 * null if the layout lacks that id.
	 */
	static class ViewHolder {
		TextView titleView;
		TextView detailsView;
		ImageView imageView;
		CustomClickableListSubView infoIconArea;
	}

}
