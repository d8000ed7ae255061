/*
 * Fills the article header with the title, a paged photo carousel with a position indicator, an
 * optional rating, a lite map and the shared button bar. init must run first. It stores the
 * fragment and article, decides from the article's position or GeoJSON whether a map is needed,
 * and collects the photo URLs. When a map is needed, a map fragment is added, and onMapReady later
 * calls setupMapLocation to draw either the GeoJSON shapes or a single marker. When any photo
 * exists, init shows the carousel and hides the map container.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.article.ui.adapter.ImageAdapter;
import fr.zenberel.modules.common.AddToDashboardInterface;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.article.ArticlePicture;
import fr.zenberel.modules.common.ui.ButtonBarDelegate;
import fr.zenberel.modules.common.ui.ImagesPagerActivity_;
import fr.zenberel.modules.common.ui.pageindicator.Indicator;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.MapUtils;
import fr.zenberel.modules.common.utils.ResourceUtil;
import fr.zenberel.modules.common.utils.StringUtils;
import fr.zenberel.modules.common.utils.geojson.GeoJsonParser;

import java.util.ArrayList;
import java.util.List;

public class HeaderDelegate implements OnMapReadyCallback {

    /**
     * Set in init; loadPhotos uses it to start the photo pager.
     */
    private ArticleFragment fragment;
    private RecyclerView images;
    private View mapContainer;
    private Indicator indicator;
    /**
     * Null until onMapReady runs; setupMapLocation does nothing while it is null.
     */
    private GoogleMap map;

    private Article article;

    public void init(ArticleFragment fragment, ViewGroup parent, Article article, AddToDashboardInterface addToDashboardInterface) {
        this.fragment = fragment;
        this.article = article;


        final TextView title = (TextView) parent.findViewById(R.id.title);
        if(StringUtils.hasLength(article.getName())){
            title.setText(article.getName());
            title.setVisibility(View.VISIBLE);
        }
        else {
            title.setVisibility(View.GONE);
        }

        final View header_container = parent.findViewById(R.id.header_container);
        images = (RecyclerView) parent.findViewById(R.id.images);
        indicator = (Indicator) parent.findViewById(R.id.indicator);

        // Snapping makes the carousel move one photo per swipe, like a pager.
        PagerSnapHelper snapHelper = new PagerSnapHelper();
        snapHelper.attachToRecyclerView(images);


        mapContainer = parent.findViewById(R.id.map_container);

        images.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The indicator follows the first visible item; with snapping, that is the photo
                // currently shown.
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                indicator.setPosition(layoutManager.findFirstVisibleItemPosition());
            }
        });

        // Either a latitude/longitude pair or a non-empty GeoJSON string is enough to create the
        // map.
        final boolean hasMap = article.hasPosition() || StringUtils.hasLength(article.getGeoJson());

        if (hasMap) {
            // Lite mode renders a static map image, and the toolbar that links out to the maps app
            // is turned off.
            final GoogleMapOptions options = new GoogleMapOptions().liteMode(true)
                    .mapToolbarEnabled(false);
            final SupportMapFragment mapFragment = SupportMapFragment.newInstance(options);
            try {
                fragment.getChildFragmentManager().beginTransaction().add(R.id.map_container, mapFragment).commit();
            } catch (IllegalStateException e) {
                // do nothing
            }
            // The map is requested even if the commit threw; onMapReady runs asynchronously later.
            mapFragment.getMapAsync(this);
        }

        // The main image comes first, followed by each gallery picture that has a URL; pictures
        // without one are skipped. Example: a main image plus pictures with URLs a, empty and b
        // gives 3 photos.
        ArrayList<String> photos = new ArrayList<>();
        if (StringUtils.hasLength(article.getImageURL())) {
            photos.add(article.getImageURL());
        }
        List<ArticlePicture> articlePictures = article.getPictures();
        if (articlePictures != null) {
            for (ArticlePicture picture : articlePictures) {
                if (StringUtils.hasLength(picture.getUrl())) {
                    photos.add(picture.getUrl());
                }
            }
        }

        indicator.setNumberOfIndicator(photos.size() );
        indicator.setColor(Color.WHITE);

        Integer rankingValue = article.getRankingValue();
        // Only rankings 1 to 5 are shown; null, 0 and values of 6 or more leave the rating bar
        // untouched.
        if(rankingValue != null && rankingValue > 0 && rankingValue < 6){
            final RatingBar rating_bar = (RatingBar) parent.findViewById(R.id.rating_bar);
            if (rating_bar != null) {
                rating_bar.setRating(rankingValue);
                rating_bar.setVisibility(View.VISIBLE);
                // Tints the stars with the theme's primary color attribute.
                DrawableCompat.setTint(rating_bar.getProgressDrawable(), ResourceUtil.getColor(rating_bar.getContext(), R.attr.zenberel_color_primary));
            }
        }

        final boolean hasPhotos = !CollectionUtils.isEmpty(photos);
        if (!hasPhotos) {
            images.setVisibility(View.GONE);
            indicator.setVisibility(View.GONE);

        } else {
            images.setVisibility(View.VISIBLE);
            mapContainer.setVisibility(View.GONE);
            // A single photo needs no indicator, so it shows only from 2 photos up.
            indicator.setVisibility( photos.size() > 1 ? View.VISIBLE : View.GONE);
            loadPhotos(photos);
        }

        // The header container is only ever made visible here, never hidden, so with neither a map
        // nor a photo it keeps its layout state.
        if (header_container != null && (hasMap || hasPhotos)) {
            header_container.setVisibility(View.VISIBLE);
        }


        View button_bar = parent.findViewById(R.id.button_bar);
        new ButtonBarDelegate().init(fragment, button_bar, article, addToDashboardInterface);

    }


    private void loadPhotos(ArrayList<String> urlList) {

        ImageAdapter adapter = new ImageAdapter();
        adapter.addAll(urlList);
        images.setAdapter(adapter);

        // Tapping a photo opens the full-screen pager on all URLs with sharing enabled. The start
        // position comes from indexOf, so with duplicate URLs such as a, b, a, tapping the third
        // photo opens the pager at 0.
        adapter.setOnClickListener((position, item) -> {
            ImagesPagerActivity_.intent(fragment.getContext()).urls(urlList).clickedPosition(urlList.indexOf(item)).menuShareIsPresent(true).start();
        });
    }


    @Override
    public void onMapReady(GoogleMap map) {
        MapUtils.fakePosition(map);
        this.map = map;

        // A lite-mode map opens the external maps app on tap unless a click listener is set, so
        // this empty listener keeps taps inside the app.
        map.setOnMapClickListener(latLng -> {
            // map clicks are ignored
        });
        setupMapLocation();
        mapContainer.setVisibility(View.VISIBLE);
    }

    /**
     * GeoJSON wins over a point when both exist: its shapes are colored with the primary color,
     * the camera fits their bounding box, and they are added to the map. Otherwise the camera
     * centers on the article position at zoom 16, and a primary-colored marker is placed there.
     */
    private void setupMapLocation() {
        if (this.map != null) {
            if (article != null && (article.hasPosition() || StringUtils.hasLength(article.getGeoJson()))) {
                if (StringUtils.hasLength(article.getGeoJson())) {
                    GeoJsonParser geoJson = new GeoJsonParser(article.getGeoJson());

                    geoJson.styleWithColor(ResourceUtil.getColor(mapContainer.getContext(), R.attr.zenberel_color_primary) );

                    map.moveCamera(MapUtils.zoomOn(geoJson.getBoundingBox(), 10));
                    geoJson.addToMap(map, null);

                } else {

                    LatLng position = new LatLng(article.getLatitude(), article.getLongitude());
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(position, 16));
                    Context context = mapContainer.getContext();
                    MarkerOptions options = new MarkerOptions().position(position)
                            .icon(MapUtils.getPrimaryColoredLocationIcon(context));
                    map.addMarker(options);
                }
            }
        }
    }


}
