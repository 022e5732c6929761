/*
 * Shows one page of a four-step widget tutorial. The newInstance factory stores the page index in
 * the fragment arguments, onCreate reads it back, and onViewCreated picks the matching step image
 * and caption. The root view takes taps so the page does not pass them through.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.nordelor.mi.music.player.R;
import com.pelnotra.xiaomi.base.BaseFragment;

public class PagerWidgetFragment extends BaseFragment {
    /**
     * Argument key under which newInstance stores the page index and onCreate reads it.
     */
    private static final String POSITION_KEY = "POSITION_PAGER_WIDGET";


    /**
     * Page index. It stays 0, the first step, when no arguments were set.
     */
    private int position = 0;
    private View parentView;
    private ImageView stepImage;
    private TextView stepText;


    /**
     * Puts the index in the arguments bundle rather than only a field, because the framework
     * restores arguments when it recreates the fragment.
     */
    public static PagerWidgetFragment newInstance(int position) {
        PagerWidgetFragment pagerWidgetFragment = new PagerWidgetFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        pagerWidgetFragment.setArguments(args);
        return pagerWidgetFragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            position = getArguments().getInt(POSITION_KEY);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pager_widget, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        parentView = view.findViewById(R.id.parentPagerWidget);
        stepImage = view.findViewById(R.id.ivPagerWidget);
        stepText = view.findViewById(R.id.tvStep);
        // Indexes 0 to 3 select steps one to four. For example, position 2 shows tuto_widget_3
        // with the step3 text. Any other value, negative or above 3, falls back to the first step.
        switch (position) {
            case 0:
                stepImage.setImageResource(R.drawable.tuto_widget_1);
                stepText.setText(activity.getString(R.string.step1));
                break;
            case 1:
                stepImage.setImageResource(R.drawable.tuto_widget_2);
                stepText.setText(activity.getString(R.string.step2));
                break;
            case 2:
                stepImage.setImageResource(R.drawable.tuto_widget_3);
                stepText.setText(activity.getString(R.string.step3));
                break;
            case 3:
                stepImage.setImageResource(R.drawable.tuto_widget_4);
                stepText.setText(activity.getString(R.string.step4));
                break;
            default:
                stepImage.setImageResource(R.drawable.tuto_widget_1);
                stepText.setText(activity.getString(R.string.step1));
                break;

        }
        // Consumes clicks so they do not reach views underneath
        parentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
    }
}
