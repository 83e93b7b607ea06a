/*
 * Shows a pager of podcasts with an audio controller, and keeps a separate resume position for
 * each podcast while the user moves between them. onCreateView picks the playing and visible
 * podcasts, either from saved state or from the "INTENT_PODCAST" intent extra. It then registers
 * this fragment and the audio controller as slider listeners. Each podcastSelected call stores the
 * position of the podcast being left, switches the stream URL and seeks to the stored position of
 * the new one. onSaveInstanceState writes the same three values that onCreateView reads back.
 */
package com.quaralia.radio.ui.fragments;

import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quaralia.android.sdk.app.TagQuaraliaManager;
import com.quaralia.radio.R;
import com.quaralia.radio.data.model.Podcast;
import com.quaralia.radio.data.model.Wor;
import com.quaralia.radio.interfaces.PodcastSlideListener;
import com.quaralia.radio.interfaces.StreamPlayerListener;
import com.quaralia.radio.player.StreamMainController;
import com.quaralia.radio.ui.views.PodcastAudioController;
import com.quaralia.radio.ui.views.SelectorWallCrosser;
import com.quaralia.radio.ui.views.base.BaseSelectorPodcast;

import fr.teltaria.lib.application.DeviceData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PodcastFragment extends SoundAbleFragment implements PodcastSlideListener {


    /**
     * Notifies both this fragment and the audio controller of selections; both are registered as
     * listeners in onCreateView.
     */
    protected BaseSelectorPodcast podcastSlider;

    /**
     * Casts the inherited controller, so the layout must hold a PodcastAudioController or this
     * throws ClassCastException.
     */
    public PodcastAudioController audio() {
        return (PodcastAudioController) audioController;
    }

    /**
     * Holds one saved position per podcast, indexed like the slider's podcast list, and 0 means
     * start from the beginning.
     */
    private List<Integer> advanceTimes;
    private TextView layoutTitle;

    public BaseSelectorPodcast getPodcastSlider() {
        return podcastSlider;
    }

    @Override
    public String getProgramName() {
        // Stays null when the slider or its playing podcast is not available yet, because any
        // exception is swallowed.
        String name = null;
        try {
            name = podcastSlider.getPlayingPodcast().getName();
        } catch (Exception x)
        {
            //not problem happened before here
        }
        return name;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        getMainActivity().getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.argb(60, 0, 0, 0)));
        // bgImage and audioController, used below, are superclass fields.
        View root =  super.onCreateView(inflater, container, savedInstanceState);
        bgImage.setColorFilter(Color.argb(120, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        layoutTitle = (TextView)root.findViewById(R.id.title_text);
        podcastSlider = (BaseSelectorPodcast)root.findViewById(R.id.main_slider);

        Podcast podcastPlaying = (Podcast) getActivity().getIntent().getSerializableExtra("INTENT_PODCAST");
        int indexPlaying = -1;

        // Saved state takes precedence over the intent: the playing podcast is looked up by its
        // saved index, and the visible page is restored separately.
        if(savedInstanceState != null && savedInstanceState.containsKey("PODCAST_ADVANCE"))
        {
            advanceTimes = (List<Integer>)savedInstanceState.getSerializable("PODCAST_ADVANCE");
            int lastPlaying = savedInstanceState.getInt("PODCAST_PLAYING");
            podcastPlaying = podcastSlider.getPodcast().get(lastPlaying);
            indexPlaying = savedInstanceState.getInt("PODCAST_VISIBLE");
        }
        else
        {

            // Fills the list with one zero per podcast, so the set and get calls in
            // podcastSelected stay in range.
            advanceTimes = new ArrayList<>(podcastSlider.getPodcast().size());
            for(int i = 0 ; i< podcastSlider.getPodcast().size(); i++)
                advanceTimes.add(0);
        }

        audio().setPodcastSelector(podcastSlider);
        podcastSlider.addListener(this);
        podcastSlider.addListener(audio());

        // 0 is neither landscape nor portrait, so the current configuration's orientation is used.
        refactorJavaLayout(0);
        if(indexPlaying>=0)
            podcastSlider.setCurrentItem(indexPlaying);
        else
            podcastSlider.setCurrentItem(podcastSlider.getPodcast().indexOf(podcastPlaying));
        // The playing podcast is set independently of the visible page, so the two can differ
        // after a restore.
        podcastSlider.setPlayingItem(podcastPlaying, false);

        startIfFirst();
        return root;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_podcasts;
    }

    @Override
    public void onPlaybackStopped(StreamPlayerListener.STATUS_PLAYER error) {
        //repeat if needed
        if(getActivity() != null && !(error == StreamPlayerListener.STATUS_PLAYER.completion && audio().isChaining() && podcastSlider.changePlayExternal(1, true)))
            super.onPlaybackStopped(error);
    }

    private void refactorJavaLayout(int currentOrientation)
    {
        // Any value other than landscape or portrait falls back to the current configuration.
        if(currentOrientation != Configuration.ORIENTATION_LANDSCAPE && currentOrientation != Configuration.ORIENTATION_PORTRAIT)
            currentOrientation = getResources().getConfiguration().orientation;

        if(currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
            TagQuaraliaManager.get().sendOrientationChanged(true);
        else
            TagQuaraliaManager.get().sendOrientationChanged(false);
        //only change on tablets
        if(DeviceData.get().isTablet() && currentOrientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            // Example: a 200px cell gives a 320px pager width.
            int widthPodcast = (int)(( getResources().getDimension(R.dimen.cell_podcast_width)) * 1.6);
            int sideMargin = (int)getResources().getDimension(R.dimen.podcast_control_left_margin);
            // Centres a cell vertically, then subtracts the title bar: an 800px height and a 200px
            // cell give 300, minus a 56px bar gives 244.
            int topMargin = (int)((DeviceData.get().getDeviceHeight() - ( getResources().getDimension(R.dimen.cell_podcast_width))) / 2f);
            topMargin-=(int)getResources().getDimension(R.dimen.titlebar_height);
            ((SelectorWallCrosser)podcastSlider).setPagerDimensions(widthPodcast, sideMargin, topMargin, true);

            RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams)layoutTitle.getLayoutParams();
            // The title and the controller start right of the pager: with a 20px side margin and a
            // 320px width, the left margin is 360.
            lp1.setMargins(sideMargin * 2 + widthPodcast, 0, 0, 0);

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) (audioController.getLayoutParams());
            lp.setMargins(sideMargin * 2 + widthPodcast, 0, 0, 0);
        }

        if(DeviceData.get().isTablet() && currentOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            int widthPodcast = (int)(( getResources().getDimension(R.dimen.cell_podcast_width)) * 1.6);
            // Equals an eighth of the device width, for example 150 for 1200px.
            int sideMargin = ((DeviceData.get().getDeviceWidth())>>2)/2;
            int topOffset = DeviceData.get().dipToPixels(50);
            ((SelectorWallCrosser)podcastSlider).setPagerDimensions(widthPodcast, sideMargin, topOffset, false);

        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        if (outState == null)
        {
            outState = new Bundle();
        }
        // The ArrayList built in onCreateView is Serializable, and these keys must match the ones
        // read in onCreateView.
        outState.putSerializable("PODCAST_ADVANCE", (Serializable) advanceTimes);
        outState.putInt("PODCAST_PLAYING", podcastSlider.getPlayingItem());
        outState.putInt("PODCAST_VISIBLE", podcastSlider.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    //podcast slider
    @Override
    public void podcastSelected(int oldSelected, int actualSelected, int count, Podcast podcast) {

        Wor w = Wor.ding();

        // The text is parsed as HTML, so markup inside a podcast name is rendered rather than
        // shown literally.
        layoutTitle.setText(Html.fromHtml("<strong>" + w.podcast.title + "</strong> " + podcast.getName()));


        // oldSelected is -1 on the first selection, so there is no previous podcast whose position
        // needs saving.
        if(oldSelected>=0)
        {
            // Example: with max 60000 and seek 57000, 3000 remain, which is not over 5000, so 0 is
            // stored; with seek 30000, 30000 is stored.
            int seekTime = StreamMainController.get().getSeekTime();
            int maxTime = StreamMainController.get().getMaxTime();
            //restart from the beginning when the podcast was almost finished
            advanceTimes.set(oldSelected, maxTime - seekTime > 5000 ? seekTime : 0);
        }
        StreamMainController.get().setStreamUrl(podcast.getLink_file(), oldSelected != -1 ); //force mode still for first load

        // Seeks only when a position was stored earlier; podcasts still at 0 start from the
        // beginning.
        if(advanceTimes.get(actualSelected)>0)
        {
            StreamMainController.get().seekTo(advanceTimes.get(actualSelected));
        }
    }

    @Override
    public void selectedImageLoaded(Bitmap bitmap) {
        mainImageSet(bitmap);
    }
}
