/*
 * Renders quick-search results as list rows, one row per SearchResultModel in the array given at
 * construction. getView reuses or inflates a row, tags it with its model and picks a binder by the
 * model's type string. bindFolder fills in the name, a folder/file count summary and a static type
 * icon. bindFile fills in the name and description, and either starts a thumbnail load through the
 * injected ImageLoader for image files or shows a static type icon. Both binders set the privacy
 * marker and a relevancy percentage.
 */
package com.selbetec.android.ui.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbetec.android.R;
import com.selbetec.android.api_responses.data_models.SearchResultModel;
import com.selbetec.android.logging.AppLogger;
import com.selbetec.android.ui.IconResource;
import com.selbetec.android.ui.image_loading.GlideMediaFireImageLoader;
import com.selbetec.android.ui.image_loading.ImageLoader;
import com.selbetec.android.ui.image_loading.ImageSize;
import com.selbetec.android.utils.AppVersionUtil;

/**
 * Array list adapter that takes SearchResultModel objects providing the views necessary to display as a subclass of
 * array adapter.
 */
public class SearchArrayListAdapter extends ArrayAdapter<SearchResultModel> {

    private static final String TAG = SearchArrayListAdapter.class.getSimpleName();
    private final AppLogger logger = new AppLogger(TAG);

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private Context context;
    /**
     * May be null. In that case bindFile logs a warning and image results get no thumbnail load.
     */
    private ImageLoader<SearchResultModel, GlideMediaFireImageLoader.Listener> imageLoader;

    /**
     * The same array handed to the superclass. getView indexes this array directly rather than
     * asking the ArrayAdapter for its item.
     */
    private SearchResultModel[] searchResults;

    public SearchArrayListAdapter(Context context, SearchResultModel[] objects, ImageLoader<SearchResultModel, GlideMediaFireImageLoader.Listener> imageLoader) {
        super(context, R.layout.view_holder_account_content, objects);
        this.context = context;
        searchResults = objects;
        this.imageLoader = imageLoader;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The list can pass a recycled row, so both binders reset the scale type and icon on every
        // call instead of relying on a fresh view.
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.view_holder_search_result, parent, false);
        }

        SearchResultModel searchResponseResult = searchResults[position];
        // The row carries its model as a tag, so code that only has the row view can recover the
        // search result.
        view.setTag(searchResponseResult);

        String type = searchResponseResult.getType();
        // Only the exact strings "file" and "folder" are accepted. Any other value, including
        // null, ends in an IllegalStateException rather than an unbound row.
        if ("file".equals(type)) {
            bindFile(searchResponseResult, view);
        }
        else if ("folder".equals(type)) {
            bindFolder(searchResponseResult, view);
        }
        else {
            throw new IllegalStateException("Filesystem corrupted, filesystem unrecognized type: " + type);
        }

        return view;
    }

    /**
     * Binds search result folder to the corresponding views.
     * @param result Search result containing folder information.
     * @param view view used to find corresponding views by id
     */
    public void bindFolder(SearchResultModel result, View view) {
        // Any privacy value other than "public", null included, counts as private and shows the
        // privacy icon.
        boolean isPublic = "public".equals(result.getPrivacy());
        TextView nameTextView = (TextView) view.findViewById(R.id.file_upload_filename_text_view);
        TextView contentInfoTextView = (TextView) view.findViewById(R.id.content_details_text_view);
        ImageView itemIconImageView = (ImageView) view.findViewById(R.id.content_type_icon_image_view);
        ImageView privacyIconImageView = (ImageView) view.findViewById(R.id.content_privacy_icon_image_view);
        TextView relevancyTextView = (TextView) view.findViewById(R.id.content_relevancy);

        nameTextView.setText(result.getFolderName());

        int folderCount = result.getTotalFolders();
        int fileCount = result.getTotalFiles();
        // For example, 3 folders and 12 files give "3 folders, 12 files". The text is not
        // pluralised, so 1 folder reads "1 folders".
        String folderInfo = folderCount + " folders, " + fileCount + " files";
        contentInfoTextView.setText(folderInfo);
        itemIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // Clears any background a recycled row may have had before the static folder icon is set.
        itemIconImageView.setBackgroundColor(Color.TRANSPARENT);
        itemIconImageView.setImageResource(IconResource.getResourceForSearchResult(result));

        if (isPublic) {
            // INVISIBLE rather than GONE keeps the icon's space in the layout, so public and
            // private rows line up.
            privacyIconImageView.setVisibility(View.INVISIBLE);
        } else {
            privacyIconImageView.setVisibility(View.VISIBLE);
        }

        // For example, a relevancy of 87 is shown as "87%".
        String relevancy = result.getRelevancy() + "%";
        relevancyTextView.setText(relevancy);

    }

    /**
     * Binds search result file to the corresponding views.
     * @param result Search result containing file information.
     * @param view view used to find corresponding views by id
     */
    public void bindFile(SearchResultModel result, View view) {
        boolean isPublic = "public".equals(result.getPrivacy());
        TextView nameTextView = (TextView) view.findViewById(R.id.file_upload_filename_text_view);
        TextView contentInfoTextView = (TextView) view.findViewById(R.id.content_details_text_view);
        ImageView itemIconImageView = (ImageView) view.findViewById(R.id.content_type_icon_image_view);
        ImageView privacyIconImageView = (ImageView) view.findViewById(R.id.content_privacy_icon_image_view);
        TextView relevancyTextView = (TextView) view.findViewById(R.id.content_relevancy);


        nameTextView.setText(result.getFileName());
        contentInfoTextView.setText(result.getDescription());

        if (isPublic) {
            privacyIconImageView.setVisibility(View.INVISIBLE);
        } else {
            privacyIconImageView.setVisibility(View.VISIBLE);
        }

        String relevancy = result.getRelevancy() + "%";
        relevancyTextView.setText(relevancy);

        // Thumbnail handling
        if (result.getFileType().equals(IconResource.FileType.IMAGE.getFileType())) {
            itemIconImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // setCropToPadding is only called on API 16 and above, because the method does not
            // exist on older levels.
            if (AppVersionUtil.isAtLeast16()) {
                itemIconImageView.setCropToPadding(true);
            }

            if (imageLoader != null) {
                // getDimension returns pixels as a float and the cast drops the fraction, so 48.75
                // becomes 48.
                int width = (int) view.getResources().getDimension(R.dimen.cloud_list_item_icon_width);
                int height = (int) view.getResources().getDimension(R.dimen.cloud_list_item_icon_height);
                // The listener argument is null, so nothing here is notified when the thumbnail
                // finishes or fails.
                imageLoader.loadImageThumbnail(result, itemIconImageView, new ImageSize(height, width), null);
            } else {
                logger.warning("no image loader set, not loading thumbnail");
            }
        } else {
            itemIconImageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            itemIconImageView.setImageResource(IconResource.getResourceForSearchResult(result));
            itemIconImageView.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
