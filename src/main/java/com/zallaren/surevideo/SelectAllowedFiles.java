/*
 * Lets the user browse storage one folder at a time and pick files or folders for a playlist, or,
 * when launched for wallpaper, pick an image. The folder on screen is the top of a static stack of
 * absolute paths that starts at the storage path from settings. loadDirectoryEntries fills the
 * shared fileNames list from that folder, filters it and sorts it, and refreshList hands it to a
 * DirectoryListAdapter whose static selectedPaths list drives the Add and Reset buttons. onCreate
 * must run before reload, which onStart calls, because it creates the lists and binds the views
 * that the static methods use.
 */
package com.zallaren.surevideo;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallaren.common.ui.CustomListActivity;

import app.settings.Logger2;
import app.settings.AppHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Stack;

import app.media.SureVideoSettings;
import app.media.PlayListDetails;

public class SelectAllowedFiles extends CustomListActivity {
    /**
     * Views and the context are held in static fields so the static list methods can reach them;
     * they are set in onCreate and are null until then.
     */
    private static ListView listView;
    private static Button addButton;
    private static  Button resetButton;
    private static  Button backButton;
    
    protected static LinearLayout buttonLayout;
    
    /**
     * Rebuilt by refreshList whenever the list is non-empty and context is set; the Reset button
     * notifies it after it clears the selection.
     */
    static DirectoryListAdapter adapter;
    public static  Context context;
    
    public PlayListDetails playlist;
    /**
     * Absolute folder paths, with the folder on screen on top and the storage path from settings
     * at the bottom; because the field is static, it keeps the last folder across instances of the
     * activity.
     */
    protected static Stack folderStack;
    /**
     * 4 selects extension order with directories first, 3 selects size order and 2 selects name
     * order; any other value leaves entries in the order that File.list returns them.
     */
    private static int sortMode = 4;
    /**
     * Names, not full paths, of the visible entries in the current folder; loadDirectoryEntries
     * refills this list in place, and it is handed to the adapter.
     */
    static ArrayList fileNames;
    private String[] rootFiles;
    private File rootDir;
    /**
     * Full paths (folder plus "/" plus name) that loadDirectoryEntries leaves out; onCreate
     * creates it empty.
     */
    static ArrayList excludedPaths;
    /**
     * True when the intent asks for an image to be picked; while it is set, the button row stays
     * hidden.
     */
    protected static boolean selectWallpaper;
    private static String[] selectedFolders;
    
    /**
     * Case-insensitive name order, used by sort mode 2; for example "alpha" sorts before "Beta"
     * because both are compared in lowercase.
     */
    private static final Comparator byNameIgnoreCase = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareValues((String)obj1, (String)obj2);
        }
        
        private int compareValues(String obj1, String obj2) {
            return obj1.toLowerCase().compareTo(obj2.toLowerCase());
        }
        
    };
    
    // Orders by file size, smallest first.
    private static final Comparator bySize = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareValues((String)obj1, (String)obj2);
        }
        
        private int compareValues(String obj1, String obj2) {
            // Names are resolved against the folder on top of the stack, so that folder must be
            // the one being sorted; a missing file reports length 0 and sorts first.
            String currentFolder = (String) folderStack.peek();
            long size1 = new File(currentFolder + "/" + obj1).length();
            long size2 = new File(currentFolder + "/" + obj2).length();
            return Long.valueOf(size1).compareTo(Long.valueOf(size2));
        }
    };
    
    /**
     * Orders names by the text after the last dot, compared in lowercase, and by the whole
     * lowercase name when the extensions match. A name with no dot gives lastIndexOf -1, so its
     * whole name serves as the extension: "a.avi", "b.mp4" and "Clips" compare as avi, mp4 and
     * clips, which gives a.avi, Clips, b.mp4.
     */
    private static final Comparator byExtension = new Comparator() {
        @Override
        public int compare(Object obj1, Object obj2) {
            return compareValues((String)obj1, (String)obj2);
        }
        
        private int compareValues(String obj1, String obj2) {
            int result = 0;
            
            try {
                final String fileExtension1 = obj1.substring(obj1.lastIndexOf(".") + 1, obj1.length()).toLowerCase();
                final String fileExtension2 = obj2.substring(obj2.lastIndexOf(".") + 1, obj2.length()).toLowerCase();
                
                result = fileExtension1.compareTo(fileExtension2);
                
                if (0 == result) {
                    result = obj1.toLowerCase().compareTo(
                            obj2.toLowerCase());
                }
            } catch (IndexOutOfBoundsException e) {
                // An index failure makes the two names compare as equal, so the sort carries on.
                result = 0;
            }
            
            return result;
        }        
    };
    
    public SelectAllowedFiles() {
        // String concatenation turns the root storage path into a String before the File is built.
        rootDir = new File(AppHelper.getRootStoragePath() + "");
    }   
    
    /**
     * Reads the playlist from the intent extras.
     */
    private PlayListDetails getPlaylistFromIntent() {
        final Bundle data = getIntent().getExtras();
        if (data != null) {
            // -1 is the default when the PLAYLIST extra is absent, so with no id, or no extras at
            // all, the method returns null and the Add handler later uses a new PlayListDetails.
            final int id = data.getInt("PLAYLIST", -1);
            if (id != -1) {
                return new PlayListDetails(id);
            }
        }
        return null;
    }
    
    /**
     * Rebuilds fileNames from the folder on top of folderStack and returns that same list object.
     * An empty stack is reseeded with the storage path from settings. A missing or unreadable
     * folder adds nothing, and refreshList then treats it as empty. fileNames and excludedPaths
     * must already exist, so onCreate has to run first.
     */
    protected static ArrayList loadDirectoryEntries() {
    
    	Logger2.logEntering();
        // Clears all the previous list items
    	
        if (!fileNames.isEmpty()) {
            fileNames.clear();
        }
        
                
        // Reseeds a stack that is null or has been emptied, so the peek below always finds a
        // folder.
        if (null == folderStack || folderStack.isEmpty()) {
            folderStack = new Stack();
            String absolutePath = SureVideoSettings.getInstance().getFileStoragePath();
            folderStack.push(absolutePath);
        }
        
        final File file = new File((String) folderStack.peek());
        
        if (file.exists() && file.canRead()) {
            final String[] list = file.list();
            
            for (String filename : list) {
                // Exclusions are matched against the full path string, folder plus "/" plus name.
                if (!excludedPaths.contains((String) folderStack.peek() + "/" + filename.toString())) {
                    // Names that start with a dot are hidden.
                    if (filename.toString().charAt(0) != '.') {
                        fileNames.add(filename);
                    }
                }
            } 
                   
            switch (sortMode) {
                case 4:{
                    final Object[] files = fileNames.toArray();                
                    final String currentFolder = (String) folderStack.peek();
                    
                    // After the extension sort, the entries are split: each directory is inserted
                    // at index i, which grows by one per directory, so directories keep their
                    // sorted order at the front and files follow. With a.avi, Clips, b.mp4, Music,
                    // where Clips and Music are folders, the result is Clips, Music, a.avi, b.mp4.
                    Arrays.sort(files, byExtension);
    
                    fileNames.clear();
    
                    // Directories first, files after them
                    int i = 0;
                    for (Object filename : files) {
                        if (new File(currentFolder + "/" + (String) filename).isDirectory()) {
                            fileNames.add(i++, (String) filename);
                        } else {
                            fileNames.add((String) filename);
                        }
                    }
                    break;
                }
                case 3:{
                    final Object[] files = fileNames.toArray();                
                    final String currentFolder = (String) folderStack.peek();
                    
                    // bySize reads file sizes from the folder on top of the stack.
                    Arrays.sort(files, bySize);
    
                    fileNames.clear();
    
                    int i = 0;
                    for (Object filename : files) {
                        if (new File(fileNames + "/" + (String) filename).isDirectory()) {
                            fileNames.add(i++, (String) filename);
                        } else {
                            fileNames.add((String) filename);
                        }
                    }
                    break;
                }
                case 2:{
                    final Object[] files = fileNames.toArray();                
                    fileNames.clear();
    
                    // Plain case-insensitive name order, with directories and files mixed
                    // together.
                    Arrays.sort(files, byNameIgnoreCase);
                    
                    for (Object filename : files) {
                        fileNames.add((String) filename);
                    }
                    break;
                }
            }
        }
        Logger2.logExiting();
        return fileNames;
    }
    
    /**
     * Clears the selection first, because the selected paths belong to the folder being left.
     * Above the root it pops one level and reloads; at the root it closes the activity; with an
     * empty stack it does nothing.
     */
    private void navigateBack() {
    	Logger2.logEntering();
        DirectoryListAdapter.selectedPaths.clear();
        if (folderStack.size() > 1) {
            folderStack.pop();
            reload();
        } else if (folderStack.size() == 1) {
            finish();
        }
        Logger2.logExiting();
    }
    
    /**
     * Lists the storage folders under the SELECTEDPATH extra and keeps each one that is a
     * directory and whose listFiles call returns non-null; a folder whose listing is null is
     * logged and dropped. The kept paths are copied into a String array in their original order.
     */
    private String[] collectSelectedFolders() {
        final SureVideoSettings appSettings = SureVideoSettings.getInstance();
        String parentFolder = getIntent().getStringExtra("SELECTEDPATH");
        String[] videoFolders = appSettings.listStorageFolders(parentFolder);
        ArrayList filteredFoldersList = new ArrayList<>();

        for (int iterator = 0; iterator < videoFolders.length; iterator++) {
            File currentFile = new File(videoFolders[iterator]);
            Logger2.logInfo("Folder Name : " + currentFile.getAbsolutePath());
            if (currentFile.isDirectory()) {
                final File[] files = currentFile.listFiles();
                Logger2.logInfo("Folder Contents : " + ((files == null) ? "NULL" : files.length));
                if (files != null) {
                    filteredFoldersList.add(videoFolders[iterator]);
                }
            }
        }

        String[] filteredFolders = new String[filteredFoldersList.size()];
        for (int iterator = 0; iterator < filteredFoldersList.size(); iterator++) {
            filteredFolders[iterator] = (String) filteredFoldersList.get(iterator);
        }

        return filteredFolders;
    }

    /**
     * Shows fileNames, or, when the list is empty, climbs toward the root: it pops one folder,
     * reloads and calls itself again until it reaches a folder with entries, or until only the
     * root remains, where it shows a toast and hides the buttons. For example, an empty folder
     * whose parent has files ends with the parent on screen and the empty folder popped from the
     * stack.
     */
    protected static void refreshList() {
    	Logger2.logEntering();
        if (fileNames.size() <= 0) {
            if (folderStack.size() != 1) {
                folderStack.pop();
                loadDirectoryEntries();
                refreshList();
            } else {
                Toast.makeText(context, "No file available to display", Toast.LENGTH_LONG).show();
                buttonLayout.setVisibility(View.GONE);
            }
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
            // Without a context, the adapter from the previous refresh is set again.
            if(null != context) {
                adapter = new DirectoryListAdapter(context, fileNames);
            }
            listView.setAdapter(adapter);
            updateAddButton(DirectoryListAdapter.selectedPaths.size());
        }
        // In wallpaper mode the buttons are hidden whichever branch ran above.
        if(selectWallpaper) {
            buttonLayout.setVisibility(View.GONE);
        }
        Logger2.logExiting();
    }
    
    /**
     * Shows Add and Reset only when something is selected, with the count on Add; for example, 3
     * gives "Add ( 3 )". The null check lets this run before onCreate has bound the buttons.
     */
    protected static void updateAddButton(int selectionCount) {
    	Logger2.logEntering();
        if(null != addButton && null != resetButton) {
            if(selectionCount < 1) {
                addButton.setVisibility(View.GONE);
                resetButton.setVisibility(View.GONE);
            }
            else {
                addButton.setVisibility(View.VISIBLE);
                addButton.setText("Add ( " + selectionCount + " )");
                resetButton.setVisibility(View.VISIBLE);
            }
        }
        Logger2.logExiting();
    }
    
    /**
     * Order matters: the folder list is collected first. Then, only when external storage reports
     * MEDIA_MOUNTED, the buttons are shown, the entries are loaded and the list is refreshed, and
     * refreshList may hide the buttons again. Any exception is logged and the screen is left as it
     * was.
     */
    public void reload() {
    	Logger2.logEntering();
        try {
            selectedFolders = collectSelectedFolders();
            
            final String State = Environment.getExternalStorageState();
            if (State.equals(Environment.MEDIA_MOUNTED)) {
                buttonLayout.setVisibility(View.VISIBLE);
                loadDirectoryEntries();
                refreshList();
            }        
        } catch(Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_file_list);
        AppHelper.applyInsetsToContent(this);
        
        AppHelper.applyWindowFlags(this, true, SureVideoSettings.getInstance().isActivated() || SureVideoSettings.getInstance().isPreventSuspend(), true);
        setTitle("Select Files/Folder");
        // Stored statically for the toasts and adapters built in the static methods.
        context = this ;
        
        playlist = getPlaylistFromIntent();
        
        // The stack is seeded only when it is null or empty, so a reopened activity resumes in the
        // folder that was open before.
        if (null == folderStack || folderStack.isEmpty()) {
            folderStack = new Stack();
            String absolutePath = SureVideoSettings.getInstance().getFileStoragePath();
            folderStack.push(absolutePath);
        }
        
        selectWallpaper = getIntent().getBooleanExtra("SelectWallpaper", false);
        
        rootFiles = rootDir.list();
        // New lists are made on every create; they must exist before onStart calls reload, which
        // fills them.
        fileNames = new ArrayList();
        excludedPaths = new ArrayList();
        
        listView = getListView();
        addButton = (Button) findViewById(R.id.add);
        resetButton = (Button) findViewById(R.id.reset);
        backButton = (Button) findViewById(R.id.backButton2);
        buttonLayout = (LinearLayout) findViewById(R.id.buttonLayout);
        
                
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sets the selectionCleared flag on AllowedFilesList, because navigateBack drops
                // the selection.
                AllowedFilesList.selectionCleared = true;
                navigateBack();
            }
        });
        
        if (selectWallpaper) {
            buttonLayout.setVisibility(View.GONE);
            ((TextView) (findViewById(R.id.header))).setText("Select  Image");
        } else {
            addButton.setVisibility(View.VISIBLE);
            // Sets Add and Reset from the selection count, which may carry over from earlier
            // because selectedPaths is static.
            updateAddButton(DirectoryListAdapter.selectedPaths.size());
            
            addButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Without a playlist id from the intent, a new PlayListDetails is used.
                    if(playlist == null) {
                        playlist = new PlayListDetails();
                    }
                    
                    int count = DirectoryListAdapter.selectedPaths.size();
                    if(count > 0) {
                        // Warn when the last selected path is in a VR folder.
                        if (((String) DirectoryListAdapter.selectedPaths.get(count-1)).contains("/SureVideo_VR") || ((String) DirectoryListAdapter.selectedPaths.get(count-1)).contains("/Media_VR")) {
                            Toast.makeText(context, "Rotation type:Don't Care will not work with this Folder/File." , Toast.LENGTH_LONG).show();

                        }
                    }

                    // do work in background
                    new AllowedFilesUpdateTask(SelectAllowedFiles.this, AllowedFilesUpdateTask.FileOperation.ADD, true, playlist.getPlaylistId(), "","").execute();                    
                }
            });
            
            resetButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Clears the shared selection, redraws the rows through the adapter and hides
                    // both buttons.
                    DirectoryListAdapter.selectedPaths.clear();
                    adapter.notifyDataSetChanged();
                    updateAddButton(0);
                }
            });
        }
        
        if (selectWallpaper) {
            excludedPaths.clear();
        }
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key gets the same handling as the on-screen back button; false is returned for
        // every key, and super.onKeyDown is never called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                AllowedFilesList.selectionCleared = true;
                navigateBack();
                return false;
        }
        return false;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        Logger2.logEntering();
        try {
            // Reloads every time the activity becomes visible, so returning to it re-reads the
            // current folder.
            reload();            
        } catch(Exception ex) {
            Logger2.logError(ex);
        }
        Logger2.logExiting();
    }
}
