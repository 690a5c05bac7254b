/*
 * A search overlay that, while shown, hides the title bar and reruns a filter over the list last
 * passed to setApps on every text change. The integer type selects both the filter and the
 * callback. File and uninstall matches are regrouped under new group objects that copy fields from
 * the group each item had when setApps was called, which an identity map remembers. Reset matches
 * go into a single group, and duplicate sets pass through unchanged. Closing clears the text,
 * hides the keyboard, restores the title bar and tells the callback of the current type.
 */
package com.selmevio.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.albeno.security.pro.selmevio.R;
import com.albeno.ui.listitem.FileItem;
import com.albeno.ui.listitem.ListGroupItemForRubbish;
import com.selmevio.apps.AppGroup;
import com.selmevio.apps.AppItem;
import com.selmevio.appsize.UninstallChild;
import com.selmevio.appsize.UninstallGroup;
import com.selmevio.model.DuplicateGroup;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The search field that covers a list's title bar. Each change of the text filters the items
 * given to setApps by name or app label and hands the matches, in groups, to the callback of the
 * current type: 0 files, 1 apps to uninstall, 2 apps to reset, 3 duplicate sets.
 */
public class SearchBarLayout extends FrameLayout implements TextWatcher, View.OnClickListener {

    private final EditText editText;
    private View titleBar;
    /**
     * 0, or any value other than 1, 2 and 3, selects the file search. The items given to setApps
     * must be of the class that this type's search casts to, or the cast throws
     * ClassCastException.
     */
    private int type;
    private boolean showing;
    /**
     * A raw list, because its element class depends on type. It is held as given and only read
     * here.
     */
    private List apps = new ArrayList();
    /** The group each item belonged to when it was handed over; results regroup by it. */
    private final Map<Object, Object> originalGroups = new IdentityHashMap<>();

    private JunkSearchCallback searchCallback;
    private SearchCallback duplicateFilesSearchCallback;
    private UninstallSearchCallback unInstallSearchCallback;
    private ResetSearchCallback resetSearchCallback;

    public SearchBarLayout(Context context) {
        this(context, null);
    }

    public SearchBarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.layout_search_bar, this);
        editText = findViewById(R.id.search_bar_edit);
        editText.addTextChangedListener(this);
        findViewById(R.id.search_bar_close).setOnClickListener(this);
    }

    public void setViews(View titleBar) {
        this.titleBar = titleBar;
    }

    public void setEditSearchHint(String hint) {
        editText.setHint(hint);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setApps(List apps) {
        this.apps = apps == null ? new ArrayList() : apps;
        // The identity map keys on the item objects themselves, so two items that compare equal
        // keep their own groups. It must be filled here, before any search, because searchFiles
        // and searchUninstall overwrite each matched item's group field with the result group.
        originalGroups.clear();
        for (Object item : this.apps) {
            if (item instanceof FileItem) {
                originalGroups.put(item, ((FileItem) item).parentGroup);
            } else if (item instanceof UninstallChild) {
                originalGroups.put(item, ((UninstallChild) item).group);
            }
        }
        // A list replaced while a query is active is filtered at once, so the callback gets
        // results for the new items without another keystroke.
        if (showing && editText.length() > 0) {
            search(editText.getText().toString());
        }
    }

    public void setSearchCallback(JunkSearchCallback callback) {
        searchCallback = callback;
    }

    public void setDuplicateFilesSearchCallback(SearchCallback callback) {
        duplicateFilesSearchCallback = callback;
    }

    public void setUnInstallSearchCallback(UninstallSearchCallback callback) {
        unInstallSearchCallback = callback;
    }

    public void setResetSearchCallback(ResetSearchCallback callback) {
        resetSearchCallback = callback;
    }

    public boolean isSearchShowing() {
        return showing;
    }

    public void showSearch(boolean show) {
        // A repeated call with the same value does nothing, so closing twice reports the close
        // only once.
        if (show == showing) {
            return;
        }
        // showing changes before the setText("") below, so the afterTextChanged it triggers sees
        // false and runs no search while closing.
        showing = show;
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            setVisibility(VISIBLE);
            if (titleBar != null) {
                titleBar.setVisibility(GONE);
            }
            editText.requestFocus();
            if (imm != null) {
                // The focus request just above lets the editor receive the keyboard; SHOW_IMPLICIT
                // asks for it without forcing it.
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
            return;
        }
        editText.setText("");
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        setVisibility(GONE);
        if (titleBar != null) {
            titleBar.setVisibility(VISIBLE);
        }
        // Reported last, after the text is empty and the title bar is visible again.
        notifyClosed();
    }

    @Override
    public void onClick(View v) {
        showSearch(false);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (showing) {
            search(s.toString());
        }
    }

    private void search(String text) {
        // Trimmed and lower-cased with the default locale, the same locale matches uses for names,
        // so "  Photo " matches "MyPhotos".
        String query = text.trim().toLowerCase(Locale.getDefault());
        switch (type) {
            case 1:
                if (unInstallSearchCallback != null) {
                    unInstallSearchCallback.onResult(searchUninstall(query));
                }
                break;
            case 2:
                if (resetSearchCallback != null) {
                    resetSearchCallback.onResult(searchReset(query));
                }
                break;
            case 3:
                if (duplicateFilesSearchCallback != null) {
                    duplicateFilesSearchCallback.onSearchResult(searchDuplicates(query));
                }
                break;
            default:
                if (searchCallback != null) {
                    searchCallback.onSearchResult(searchFiles(query));
                }
                break;
        }
    }

    private void notifyClosed() {
        switch (type) {
            case 1:
                if (unInstallSearchCallback != null) {
                    unInstallSearchCallback.onCancel();
                }
                break;
            case 2:
                if (resetSearchCallback != null) {
                    resetSearchCallback.onCancel();
                }
                break;
            case 3:
                if (duplicateFilesSearchCallback != null) {
                    duplicateFilesSearchCallback.onSearchClosed();
                }
                break;
            default:
                if (searchCallback != null) {
                    searchCallback.onSearchClosed();
                }
                break;
        }
    }

    private static boolean matches(CharSequence name, String query) {
        // A null name never matches; otherwise this is a case-insensitive substring test.
        return name != null && name.toString().toLowerCase(Locale.getDefault()).contains(query);
    }

    /**
     * Groups the file items whose name or title contains the query under new groups, one per
     * original group, in the order the originals are first met. Each new group copies title,
     * displayType and type from its original and sums the sizes of its matches. Items with no
     * recorded group share one group with default fields, keyed by null.
     */
    private List<ListGroupItemForRubbish> searchFiles(String query) {
        Map<Object, ListGroupItemForRubbish> results = new LinkedHashMap<>();
        for (Object o : apps) {
            FileItem item = (FileItem) o;
            if (!matches(item.name, query) && !matches(item.title, query)) {
                continue;
            }
            ListGroupItemForRubbish original = (ListGroupItemForRubbish) originalGroups.get(item);
            ListGroupItemForRubbish result = results.get(original);
            if (result == null) {
                result = new ListGroupItemForRubbish();
                if (original != null) {
                    result.title = original.title;
                    result.displayType = original.displayType;
                    result.type = original.type;
                }
                results.put(original, result);
            }
            result.getChildrenList().add(item);
            result.size += item.size;
            // Rewires the item to its result group. The original group is still found through
            // originalGroups on the next search.
            item.parentGroup = result;
        }
        for (ListGroupItemForRubbish result : results.values()) {
            // Lets each new group recompute its state from the children just added.
            result.refreshState();
        }
        return new ArrayList<>(results.values());
    }

    /**
     * The same regrouping for uninstall children, matched by app label. Each new group copies
     * unusedApps, selectable and listener from its original, and child.group is pointed at the new
     * group.
     */
    private List<UninstallGroup> searchUninstall(String query) {
        Map<Object, UninstallGroup> results = new LinkedHashMap<>();
        for (Object o : apps) {
            UninstallChild child = (UninstallChild) o;
            if (!matches(child.getAppLabel(), query)) {
                continue;
            }
            UninstallGroup original = (UninstallGroup) originalGroups.get(child);
            UninstallGroup result = results.get(original);
            if (result == null) {
                result = new UninstallGroup();
                if (original != null) {
                    result.unusedApps = original.unusedApps;
                    result.selectable = original.selectable;
                    result.listener = original.listener;
                }
                results.put(original, result);
            }
            result.children.add(child);
            child.group = result;
        }
        for (UninstallGroup result : results.values()) {
            int checked = 0;
            for (UninstallChild child : result.children) {
                if (child.checkState == 102) {
                    checked++;
                }
            }
            // A group's checkState comes from its children: 101 when none has 102, 102 when all
            // do, and 103 for a mix. Three children with one at 102 give 103.
            result.checkState = checked == 0 ? 101 : checked == result.children.size() ? 102 : 103;
        }
        return new ArrayList<>(results.values());
    }

    /**
     * All matching reset items go into one new group. No match gives an empty list rather than an
     * empty group.
     */
    private List<AppGroup> searchReset(String query) {
        AppGroup result = new AppGroup();
        for (Object o : apps) {
            AppItem item = (AppItem) o;
            if (matches(item.getAppLabel(), query)) {
                result.children.add(item);
            }
        }
        List<AppGroup> results = new ArrayList<>();
        if (!result.children.isEmpty()) {
            results.add(result);
        }
        return results;
    }

    /**
     * A duplicate set is kept whole when the name of its fileItem matches; a set without a
     * fileItem never matches.
     */
    private List<DuplicateGroup> searchDuplicates(String query) {
        List<DuplicateGroup> results = new ArrayList<>();
        for (Object o : apps) {
            DuplicateGroup group = (DuplicateGroup) o;
            if (group.fileItem != null && matches(group.fileItem.name, query)) {
                results.add(group);
            }
        }
        return results;
    }

    public interface JunkSearchCallback {
        void onSearchResult(List<ListGroupItemForRubbish> groups);

        void onSearchClosed();
    }

    public interface SearchCallback {
        void onSearchResult(List<DuplicateGroup> groups);

        void onSearchClosed();
    }

    public interface UninstallSearchCallback {
        void onResult(List<UninstallGroup> groups);

        void onCancel();
    }

    public interface ResetSearchCallback {
        void onResult(List<AppGroup> groups);

        void onCancel();
    }
}
