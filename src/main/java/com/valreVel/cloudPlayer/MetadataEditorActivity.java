/*
 * Edits the metadata of one or more media items chosen by their ids. The activity puts the ids
 * from its intent into a MetadataEditorFragment, which loads the matching rows with a CursorLoader
 * and merges them into one form, showing '*' where the items differ. Each field's view tag holds
 * its edit state (empty, clean or dirty). The done button calls saveEdits, which gathers only the
 * dirty fields into ContentValues and posts a MetadataUpdater to a handler. That updater writes
 * the rows through the content provider and then rewrites the tags of each song file on the
 * device.
 */
package com.valreVel.cloudPlayer;

import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.valreVel.media.TagEditor;
import com.valreVel.providers.NGMediaStore;

import java.lang.ref.WeakReference;

import unnamed.BaseActivity;
import unnamed.BaseFragment;
import unnamed.MiscUtils;
import unnamed.PathInfo;

public class MetadataEditorActivity extends BaseActivity
{
	/**
	 * The three states are compared by identity (==) throughout. They stay equal after a restore
	 * because Integer.valueOf returns cached instances for small values, and onViewCreated
	 * rebuilds the tags with Integer.valueOf.
	 */
	private static final Integer TAG_EMPTY = 0; // field has not been initialized
	private static final Integer TAG_CLEAN = 1; // field has not been edited
	private static final Integer TAG_DIRTY = 2;	// field has been edited

	/**
	 * Runs the save away from the fragment: it holds only the context, the selection and the
	 * values, so it can run after the activity has finished.
	 */
	private static class MetadataUpdater implements Runnable
	{
		private Context context = null;
		private ContentValues values = null;
		private String selection = null;

		public MetadataUpdater(Context ctx, String selection, ContentValues cv)
		{
			this.context = ctx;
			this.selection = selection;
			this.values = cv;
		}

		@Override
		public void run() 
		{
			try
			{
				ContentResolver cr = context.getContentResolver();
				cr.update(NGMediaStore.MediaColumns.CONTENT_URI, values, selection, null);
				writeTags(cr);
	        	App.logEvent(context, "dt_song_metadata_edited");
			}
			catch (Exception e)
			{
				Log.e("MetadataEditorActivity", "update error", e);
			}
		}

		// The edited fields also go into the tags of each song's file on this device, through TagEditor.
		private void writeTags(ContentResolver cr)
		{
			// The selection is the same _id IN (...) clause the form was loaded with, narrowed to
			// rows that have a LocalPath.
			Cursor cursor = cr.query(NGMediaStore.MediaColumns.CONTENT_URI, new String[] { "LocalPath" }, selection + " AND LocalPath IS NOT NULL", null, null);
			while (cursor != null && cursor.moveToNext())
			{
				String path = cursor.getString(0);
				// A path that cannot be read as a file is skipped, so the other files are still
				// written.
				if (!PathInfo.isReadableFile(path)) continue;
				TagEditor editor = new TagEditor();
				editor.open(path);
				// Only the columns that saveEdits put in the values are written. Every other tag
				// in the file is left as it was.
				if (values.containsKey("Title")) editor.setTitle(values.getAsString("Title"));
				if (values.containsKey("ArtistName")) editor.setArtist(values.getAsString("ArtistName"));
				if (values.containsKey("AlbumName")) editor.setAlbum(values.getAsString("AlbumName"));
				if (values.containsKey("AlbumArtistName")) editor.setAlbumArtist(values.getAsString("AlbumArtistName"));
				if (values.containsKey("ComposerName")) editor.setComposer(values.getAsString("ComposerName"));
				if (values.containsKey("GenreName")) editor.setGenre(values.getAsString("GenreName"));
				if (values.containsKey("Year")) editor.setYear(values.getAsInteger("Year"));
				if (values.containsKey("TrackNumber"))
				{
					// The packed value: disc * 1000 + track.
					int number = values.getAsInteger("TrackNumber");
					// For example, 2007 gives track 7 and disc 2. For 2000 (a disc entered with no
					// track), track 0 is written with disc 2. For 7, no disc is set.
					editor.setTrackNumber(number % 1000);
					if (number >= 1000) editor.setDiscNumber(number / 1000);
				}
				if (!editor.save()) Log.e("MetadataEditorActivity", "error writing tags of " + path);
				editor.release();
			}
			MiscUtils.closeCursor(cursor);
		}
	}
	
	public static class MetadataEditorFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor>
	{
		public MetadataEditorFragment()
		{
		}
	
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			return inflater.inflate(R.layout.fragment_metadata_editor, container, false);
		}
	
		/**
		 * Restores each field's tag and visibility from the arrays that onSaveInstanceState wrote
		 * in the same getEditTexts order. It attaches one watcher per field, which feeds
		 * onTextEdited.
		 */
		@Override
		public void onViewCreated(View view, Bundle savedInstanceState)
		{
			titleField = (EditText) view.findViewById(R.id.title);
			artistField = (EditText) view.findViewById(R.id.artist);
			albumField = (EditText) view.findViewById(R.id.album);
			albumArtistField = (EditText) view.findViewById(R.id.album_artist);
			composerField = (EditText) view.findViewById(R.id.composer);
			genreField = (EditText) view.findViewById(R.id.genre);
			trackField = (EditText) view.findViewById(R.id.track);
			discField = (EditText) view.findViewById(R.id.disc);
			yearField = (EditText) view.findViewById(R.id.year);
			
			EditText[] texts = getEditTexts();

			int[] tags = (savedInstanceState == null) ? null : savedInstanceState.getIntArray("ViewTags");
			int[] viss = (savedInstanceState == null) ? null : savedInstanceState.getIntArray("ViewViss");
			
			for (int i=0; i<texts.length; i++)
			{
				EditText text = texts[i];
				if (tags != null) text.setTag(Integer.valueOf(tags[i]));
				if (viss != null) text.setVisibility((viss[i] == 1) ? View.VISIBLE : View.GONE);
				text.addTextChangedListener(new EditTextWatcher(this, text));
			}
			
			// Title, track and disc are hidden whenever more than one id was passed. This also
			// overrides any visibility just restored.
			if (getItemIds().length > 1) {
				titleField.setVisibility(View.GONE); // Title only applies to individual tracks
				trackField.setVisibility(View.GONE);
				discField.setVisibility(View.GONE);
			}
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			// The loader starts only on a fresh start, or when onSaveInstanceState wrote no tags.
			// Otherwise the restored state is kept rather than overwritten by reloading.
			if (savedInstanceState == null || !savedInstanceState.containsKey("ViewTags"))
			{
				// Show a notice when editing multiple items
				if (getItemIds().length > 1)
				{
					Activity activity = getActivity();
					if (activity != null)
					{
						Context ctx = activity.getApplicationContext();
						Toast toast = Toast.makeText(ctx, R.string.edit_multiple_items, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
				getLoaderManager().initLoader(METADATA_EDITOR_LOADER_ID, null, this);
			}
		}

		@Override
		public void onSaveInstanceState(Bundle outState)
		{
			super.onSaveInstanceState(outState);
			EditText[] texts = getEditTexts();
			
			int[] tags = new int[texts.length];
			int[] viss = new int[texts.length];
			
			// If any field still has no tag (the data has not been loaded yet), nothing is saved.
			// The next start then loads the rows again.
			for (int i=0; i<tags.length; i++)
			{
				EditText text = texts[i];
				Object tagObj = text.getTag();
				if (tagObj == null) return;
				tags[i] = (Integer)tagObj;
				viss[i] = (text.getVisibility() == View.VISIBLE) ? 1 : 0;
			}
			
			outState.putIntArray("ViewTags", tags);
			outState.putIntArray("ViewViss", viss);
		}

		/**
		 * Queries the nine columns that populateFields reads by name, restricted to the selected
		 * ids.
		 */
		@Override
		public Loader<Cursor> onCreateLoader(int id, Bundle args) 
		{
			Activity activity = getActivity();
			if (activity == null) return null;
			
			Context appContext = activity.getApplicationContext();
			Uri uri = NGMediaStore.MediaColumns.CONTENT_URI;
			String selection = buildSelection();
			return new CursorLoader(appContext, uri, 
									new String[] {
										"Title",
										"ArtistName",
										"AlbumName",
										"AlbumArtistName",
										"ComposerName",
										"GenreName",
										"TrackNumber",
										"Year",
										"Type" 
				                	}, selection, null, null);
		}

		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) 
		{
			populateFields(loader, data);
		}

		@Override
		public void onLoaderReset(Loader<Cursor> arg0) 
		{
		}

		
		// Fills the form from the cursor. Fields whose values differ
		// between the items show '*'
		public void populateFields(Loader<Cursor> loader, Cursor c)
		{
			// Every field is set to TAG_EMPTY before any text is set. The watchers fire on
			// setText, but onTextEdited ignores fields in that state, so filling the form does not
			// mark anything dirty.
			if (c == null) return;
			
			// Nothing was found
			int count = c.getCount();
			if (count == 0 || !c.moveToFirst()) return;
			
			// Mark all fields as not initialized while they are filled
			EditText[] texts = getEditTexts();
			for (EditText text : texts) 
			{
				text.setTag(TAG_EMPTY);
			}
			
			boolean allVideos = false;
			
			int[] tagColumns = new int[] {
					c.getColumnIndex("Title"),
					c.getColumnIndex("ArtistName"),
					c.getColumnIndex("AlbumName"),
					c.getColumnIndex("AlbumArtistName"),
					c.getColumnIndex("ComposerName"),
					c.getColumnIndex("GenreName")
				};
			
			String[] tagValues = new String[tagColumns.length];
			
			int yearColumn = c.getColumnIndex("Year");
			int trackColumn = c.getColumnIndex("TrackNumber");
			int typeColumn = c.getColumnIndex("Type");
			
			int prevYear = 0;
			
			do {
				
				// The video-irrelevant fields are hidden only when
				// every item is a video
				allVideos = (c.isFirst() || allVideos) && (c.getInt(typeColumn) == NGMediaStore.MediaType.Video.getValue());
				
				for (int i=0; i<tagColumns.length; i++)
				{
					String currValue = c.getString(tagColumns[i]);
					// Values are merged case-insensitively. For example, "Rock" then "rock" keeps
					// "Rock", while "Rock" then "Jazz" gives "*". A null first value is replaced
					// by the next value. A null after a non-null value compares unequal and gives
					// "*".
					if (tagValues[i] == null) tagValues[i] = currValue;
					else if (!tagValues[i].equalsIgnoreCase(currValue))
					{
						tagValues[i] = "*"; // multiple distinct values
					}
				}

				// -1 signifies that we should display a '*'
				if (prevYear != -1)
				{
					// Year merging uses 0 for "none seen yet" and -1 for "conflict". For example,
					// 1999, 1999, 2001 ends at -1. A row whose year reads as 0 after a real year
					// also gives -1, but a leading 0 is simply replaced by the first real year.
					int currYear = c.getInt(yearColumn);
					if (prevYear != currYear)
						prevYear = (prevYear == 0) ? currYear : -1;
				}
				
				// The track and disc fields are filled only for a single item, by unpacking disc *
				// 1000 + track. For example, 3012 shows track 12 and disc 3. Zero parts are left
				// blank.
				if (count == 1)
				{
					if (!c.isNull(trackColumn))
					{
						int track = c.getInt(trackColumn);
						int trackNum = track % 1000;
						int discNum = track / 1000;
						if (trackNum > 0) trackField.setText(String.valueOf(trackNum));
						if (discNum > 0) discField.setText(String.valueOf(discNum));
					}
				}
				
			} while (c.moveToNext());
			
			// Unknown means no explicit tag information is available
			for (int i=0; i<tagValues.length; i++) 
				if ("<unknown>".equals(tagValues[i]))
					tagValues[i] = null;
			
			titleField.setText(tagValues[0]);
			artistField.setText(tagValues[1]);
			albumField.setText(tagValues[2]);
			albumArtistField.setText(tagValues[3]);
			composerField.setText(tagValues[4]);
			genreField.setText(tagValues[5]);
			
			// A year of 0 (unknown) leaves the field empty.
			if (prevYear == -1)
				yearField.setText("*");
			else if (prevYear >= 1)
				yearField.setText(String.valueOf(prevYear));

			// The album artist can be edited only when the items share one non-empty album. The
			// same rule is applied again in onTextEdited as the album text changes.
			albumArtistField.setEnabled(!TextUtils.isEmpty(tagValues[2]) && !"*".equals(tagValues[2]));
			
			// Fields become TAG_CLEAN only after all text is set, so from now on a user edit marks
			// them dirty.
			for (EditText text : texts)
			{
				text.setTag(TAG_CLEAN);
			}
			
			if (allVideos) {
				for (View view : new View[] { artistField, albumField, albumArtistField, composerField, trackField, discField }) {
					view.setVisibility(View.GONE);
				}
			}
			
			// Done. Destroy the loader
			getLoaderManager().destroyLoader(METADATA_EDITOR_LOADER_ID);
		}
		
		/**
		 * Holds the fragment weakly, so a watcher left on a view does not keep the fragment
		 * reachable.
		 */
		static class EditTextWatcher implements TextWatcher
		{
			private WeakReference<MetadataEditorFragment> fragmentRef = null;
			private EditText editText = null;
			
			public EditTextWatcher(MetadataEditorFragment fragment, EditText editText)
			{
				this.fragmentRef = new WeakReference<MetadataEditorFragment>(fragment);
				this.editText = editText;
			}

			@Override
			public void afterTextChanged(Editable s) 
			{
				MetadataEditorFragment fragment = fragmentRef.get();
				if (fragment != null)
					fragment.onTextEdited(editText);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) 
			{
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) 
			{
			}
			
		};
		
		// When text is edited, we mark fields with Dirty to indicate that
		// the information should be updated. The entire field is replaced
		// otherwise for multiple item updates, the '*' indicates a no-op
		protected void onTextEdited(EditText text)
		{
			Object tagObj = text.getTag();
			// Typing "*" returns a field to clean, so a multi-item field that still shows "*" is
			// left untouched on save.
			if (tagObj == TAG_CLEAN || tagObj == TAG_DIRTY)
			{
				String newText = text.getText().toString();
				
				boolean ignoreEdit = newText.equals("*");
				
				// Mark text field as dirty if the text has been edited
				text.setTag(ignoreEdit ? TAG_CLEAN : TAG_DIRTY);
				
				if (text.getId() == R.id.album) { // This determines whether the album artist field is editable
					albumArtistField.setEnabled(newText.length() > 0 && !ignoreEdit);
				}
			}
		}

		// Puts the value of a dirty (edited) field into the DB values
		private void putTextValue(ContentValues values, String column, EditText text)
		{
			// The field is reset to clean once read, so calling saveEdits again does not resend an
			// unchanged value. A dirty field that holds "*" is dropped.
			if (text.getTag() == TAG_DIRTY)
			{
				text.setTag(TAG_CLEAN);
				String value = text.getText().toString();
				
				if (!"*".equals(value)) // means the user didn't edit the field so leave it alone
				{
					values.put(column, value);
				}
			}
		}

		public void saveEdits(Context appContext, Handler handler)
		{
			ContentValues values = new ContentValues();
			
			putTextValue(values, "Title", titleField);
			putTextValue(values, "ArtistName", artistField);
			putTextValue(values, "ComposerName", composerField);
			putTextValue(values, "GenreName", genreField);
			
			// If either tag is dirty (edited) then we update both the album and its artist
			if (albumField.getTag() == TAG_DIRTY || albumArtistField.getTag() == TAG_DIRTY) 
			{
				albumField.setTag(TAG_DIRTY);
				albumArtistField.setTag(TAG_DIRTY);
				
				putTextValue(values, "AlbumName", albumField);
				putTextValue(values, "AlbumArtistName", albumArtistField);
			}
			
			// Track and disc are packed into one column. Track "5" with disc "2" gives 2005, and
			// disc "2" alone gives 2000. Text that does not parse adds 0. A total of 0 writes
			// nothing.
			if (trackField.getTag() == TAG_DIRTY || discField.getTag() == TAG_DIRTY) 
			{
				trackField.setTag(TAG_CLEAN);
				discField.setTag(TAG_CLEAN);

				int trackNum = 0;
				
				try
				{
					trackNum += Integer.valueOf(trackField.getText().toString());
				}
				catch (Exception e)
				{
				}
				
				try
				{
					trackNum += 1000 * Integer.valueOf(discField.getText().toString());
				}
				catch (Exception e)
				{
				}
				
				if (trackNum != 0)
					values.put("TrackNumber", trackNum);
			}
	
			if (yearField.getTag() == TAG_DIRTY)
			{
				yearField.setTag(TAG_CLEAN);
				int year = 0;
				try
				{
					// Text that does not parse, including "*", leaves year at 0, so the column is
					// not sent.
					year = Integer.valueOf(yearField.getText().toString());
				}
				catch (Exception e)
				{		
				}
				
				if (year > 0)
					values.put("Year", year);
			}
			
			// When no field was dirty, nothing is posted and the provider is not touched.
			if (values.size() == 0) return;
			
			handler.post(new MetadataUpdater(appContext, buildSelection(), values));
		}
		
		private Long[] itemIds = null;
		
		/**
		 * The ids are read once from the fragment arguments and cached. The argument may arrive as
		 * Object[] instead of Long[] (for example after it has been serialized), so it is then
		 * copied element by element.
		 */
		private Long[] getItemIds()
		{
			if (this.itemIds != null) return itemIds;
			
			Object objectArg = getArguments().getSerializable("ItemIds");
			
			if (objectArg instanceof Long[])
			{
				itemIds = (Long[])objectArg;
			}
			else
			{
				Object[] localIds = (Object[])objectArg;
				itemIds = new Long[localIds.length];
				for (int i=0; i<localIds.length; i++)
					itemIds[i] = (Long)localIds[i];
			}
			
			return itemIds;
		}
		
		/**
		 * For ids 3 and 8 this builds "_id IN (3,8)". The loader and MetadataUpdater use the same
		 * string, so the rows saved are the rows that were shown.
		 */
		private String buildSelection()
		{
			StringBuilder sb = new StringBuilder();
			
			sb.append("_id");
			sb.append(" IN (");
			for (Long id : getItemIds())
			{
				sb.append(String.valueOf(id));
				sb.append(",");
			}
			sb.setLength(sb.length()-1); // strip last comma for cleanliness
			sb.append(")");
			
			return sb.toString();
		}
		
		/**
		 * This order is the index order of the saved ViewTags and ViewViss arrays, so changing it
		 * breaks restoring older saved state.
		 */
		private EditText[] getEditTexts()
		{
			return new EditText[] { titleField, artistField, albumField, albumArtistField, composerField, genreField, trackField, discField, yearField };
		}
		
		private EditText titleField = null;
		private EditText artistField = null;
		private EditText albumField = null;
		private EditText albumArtistField = null;
		private EditText composerField = null;
		private EditText genreField = null;
		private EditText trackField = null;
		private EditText discField = null;
		private EditText yearField = null;

	}
	
	/**
	 * The same id is used to start and to destroy the fragment's single loader.
	 */
	private static final int METADATA_EDITOR_LOADER_ID = 448725044;
	
    public MetadataEditorActivity() 
    {
    	super();
    }

	private MetadataEditorFragment editorFragment = null;
    
    /**
     * The "ItemIds" extra becomes the fragment's arguments in onCreate, and getItemIds reads it
     * from there.
     */
    public static Intent createIntent(Context context, Long[] itemIds)
    {
		Intent action = new Intent(context, MetadataEditorActivity.class);
		action.putExtra("ItemIds", itemIds);
		return action;
    }

    protected int getLayoutId()
    {
    	return R.layout.activity_metadata_editor;
    }

    protected int getTitleResId()
    {
    	return R.string.save;
    }
    
    // The action bar's home button (the done icon) saves and closes the editor.
    protected void onDone() 
    {
    	// The application context is passed on because the update may run after this activity is
    	// finished.
    	Context appContext = getApplicationContext();
    	// Edits are queued before the screen finishes.
    	editorFragment.saveEdits(appContext, messageHandler);
    	finish();
    }    

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	if (item.getItemId() == android.R.id.home) {
    		onDone();
    		return true;
    	}
    	return super.onOptionsItemSelected(item);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	super.onCreate(savedInstanceState);

    	Context appContext = getApplicationContext();

        getSupportActionBar().setTitle(R.string.save);
        
		// Set action bar icon in toolbar
		Drawable drawable = appContext.getResources().getDrawable(R.drawable.ic_action_done);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(tintDrawable(drawable));

    	// After a restart, the fragment manager has already re-added the fragment under its tag.
    	// Looking it up avoids adding a second copy with the same arguments.
    	FragmentManager fragmentManager = getFragmentManager();
        
        // Reuse the fragment restored by the fragment manager
        if (savedInstanceState != null)
        {
            editorFragment = (MetadataEditorFragment) fragmentManager.findFragmentByTag("MetadataEditorFragment");
        }

        if (editorFragment == null)
        {
            Intent intent = getIntent();
            editorFragment = new MetadataEditorFragment();
            // The intent's extras are handed over whole, which is how "ItemIds" reaches the
            // fragment.
            editorFragment.setArguments(intent.getExtras());
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.container, editorFragment, "MetadataEditorFragment");
            fragmentTransaction.commit();
        }
    }

}
