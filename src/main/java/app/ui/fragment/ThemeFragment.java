/*
 * Lets the user pick a theme from a horizontal list and previews it in a view above the list.
 * initViews loads the theme list and the stored index, marks that entry selected and scrolls to
 * it. The adapter draws a check on each entry marked selected. Tapping another row moves the mark,
 * stores the new index, redraws both rows and the preview, and notifies the main activity and the
 * edge screen service through their static handlers when they exist. selectedIndex ties together
 * the stored setting, the marks and the adapter rows.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.util.SettingsStore;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;
import com.pelnotra.xiaomi.service.EdgeScreenService;
import com.pelnotra.xiaomi.ui.activity.MainActivity;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ThemeFragment extends BaseFragment {

    private ImageView backButton;
    private View previewView;
    private ThemeAdapter adapter;
    private RecyclerView themeList;

    private ArrayList<com.pelnotra.xiaomi.bean.DisplayConfig> themes = new ArrayList<>();

    private int selectedIndex = 0;

    /**
     * Called once from initViews and again after each new selection in onClick.
     */
    private void applyCurrentTheme(){
        com.pelnotra.xiaomi.bean.DisplayConfig theme = app.playback.PlaybackHelper.getCurrentTheme(activity);
        previewView.setBackgroundResource(theme.getBackgroundRes());
    }

    @Override
    public View onCreateView(@NotNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_theme, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initViews(view);
    }

    private void initViews(View view) {
        themes = app.playback.PlaybackHelper.getThemes();
        selectedIndex = SettingsStore.getThemePosition(activity);

        // A stored index outside the list leaves every theme unmarked.
        if (selectedIndex < themes.size()) {
            themes.get(selectedIndex).setSelected(true);
        }

        backButton = view.findViewById(R.id.imgHideTheme);
        previewView = view.findViewById(R.id.viewTheme);
        themeList = view.findViewById(R.id.rvTheme);

        adapter = new ThemeAdapter();
        themeList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
        themeList.setAdapter(adapter);
        // Scrolls so the stored selection is visible when the screen opens.
        themeList.scrollToPosition(selectedIndex);

        backButton.setOnClickListener(view1 -> activity.onBackPressed());

        applyCurrentTheme();

    }

    private class ThemeAdapter extends RecyclerView.Adapter<ThemeAdapter.ThemeViewHolder> {

        @Override
        public void onBindViewHolder(@NonNull ThemeViewHolder holder, int position) {
            com.pelnotra.xiaomi.bean.DisplayConfig theme = themes.get(position);
            // Visibility is set for both cases because recycled holders keep the state of the row
            // they last showed.
            holder.checkedIcon.setVisibility(theme.isSelected() ? View.VISIBLE : View.GONE);
            holder.themeView.setBackgroundResource(theme.getBackgroundRes());

        }

        @NonNull
        @Override
        public ThemeViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.adapter_change_theme, parent, false);

            return new ThemeViewHolder(itemView);
        }

        @Override
        public int getItemCount() {
            return themes.size();
        }

        public class ThemeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

            View themeView;

            ImageView checkedIcon;

            ThemeViewHolder(View itemView) {
                super(itemView);

                themeView = itemView.findViewById(R.id.itemTheme);
                checkedIcon = itemView.findViewById(R.id.iconChecked);

                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                int position = getAdapterPosition();
                // NO_POSITION means the holder has no adapter position, for example while it is
                // being removed.
                if (position == RecyclerView.NO_POSITION) {
                    return;
                }

                // Tapping the theme already chosen does nothing: nothing is stored and no messages
                // are sent.
                if (position == selectedIndex) {
                    return;
                }

                themes.get(position).setSelected(true);
                SettingsStore.setThemePosition(activity, position);

                // A stored index outside the list has no row to unmark.
                if (selectedIndex < themes.size())
                    themes.get(selectedIndex).setSelected(false);

                // Redraws both rows. For example, moving from theme 1 to theme 4 refreshes rows 4
                // and 1.
                adapter.notifyItemChanged(position);
                adapter.notifyItemChanged(selectedIndex);

                // Updated only after the old row has been unmarked and notified, because those
                // steps still need the previous index.
                selectedIndex = position;

                applyCurrentTheme();

                Handler handler = MainActivity.mainHandler;
                if (handler != null) {
                    handler.sendEmptyMessage(18);
                }

                // The edge screen service gets its own constant, MSG_THEME_CHANGED, so it can
                // apply the new theme as well.
                Handler messageHandler = EdgeScreenService.messageHandler;
                if (messageHandler != null) {
                    messageHandler.sendEmptyMessage(EdgeScreenService.MSG_THEME_CHANGED);
                }

            }
        }

    }
}
