/*
 * Builds the clickable area elements that subclass fragments stack in a LinearLayout, and fills
 * text into them. createAreaElement inflates through the inherited inflateViewAs, so
 * AbstractFragment.onCreateView must already have stored the inflater. Each element carries its
 * index as tag and this fragment as click listener, so a subclass onClick can read the tag to tell
 * elements apart. The bind methods then set text inside such an element, and two of them also
 * force a description view visible.
 */
package com.gardaria.android.core.view;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardaria.android.util.TranslationUtil;

public abstract class AbstractAreaFragment<T extends View> extends AbstractFragment<T> implements View.OnClickListener
{
  protected <V extends View> V createAreaElement(ViewGroup parent, int resourceId, Class<V> elementType, int itemIndex)
  {
    View view = inflateViewAs(resourceId, parent, elementType);
    // Full width and zero height with weight 1 makes every element take an equal share of a
    // vertical parent, e.g. three elements get a third of the height each.
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0);
    params.weight = 1.0f;
    view.setLayoutParams(params);
    // The index is boxed to an Integer tag, which the click handler can read back with getTag().
    view.setTag(itemIndex);
    view.setOnClickListener(this);
    // Gives each element a stable per-index description, e.g. index 2 yields
    // "ui_test_area_element_2".
    view.setContentDescription("ui_test_area_element_" + itemIndex);

    return elementType.cast(view);
  }

  protected void bindAreaTextWithVisibility(View view, int textViewResourceId, int textResourceId, int longTextViewResourceId, int longTextResourceId)
  {
    // The short text is bound first, through the same path bindAreaText uses.
    bindAreaText(view, textViewResourceId, textResourceId);

    TextView longDescriptionView = (TextView) view.findViewById(longTextViewResourceId);
    longDescriptionView.setText(TranslationUtil.getString(longTextResourceId));
    // Visibility is forced on here whatever the layout declares.
    longDescriptionView.setVisibility(View.VISIBLE);
  }

  protected void bindAreaText(View view, int textViewResourceId, int textResourceId)
  {
    TextView textView = ((TextView) view.findViewById(textViewResourceId));
    // Text comes from TranslationUtil with the flag set to true, then goes through one fixed
    // literal replacement before being shown.
    String value = TranslationUtil.getStringMaybeUpper(textResourceId, true).replace("LOOXPLUS", "LOOXplus");
    textView.setText(value);
  }

  protected void bindUpperAndHtml(View view, int textViewResourceId, String textBeforeHtml, int htmlViewResourceId, String htmlText)
  {
    ((TextView) view.findViewById(textViewResourceId)).setText(textBeforeHtml.toUpperCase());

    TextView areaDescriptionTextView = ((TextView) view.findViewById(htmlViewResourceId));
    // Html.fromHtml turns the markup into styled text, so tags in htmlText render rather than
    // show.
    areaDescriptionTextView.setText(Html.fromHtml(htmlText));
    areaDescriptionTextView.setVisibility(View.VISIBLE);
  }
}
