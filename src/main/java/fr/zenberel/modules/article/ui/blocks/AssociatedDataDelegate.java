/*
 * Shows an article's associated items grouped into categories, one category at a time, with
 * previous and next arrows to page between them. init inflates the block only when the article has
 * at least one category and the stub is still available. It then wires the arrows and calls
 * refreshSelectedItem for the first category. index is the shared state: the arrow listeners move
 * it within 0..size-1, and refreshSelectedItem reads it to set the title, the arrow visibility and
 * the list rows. Tapping a row opens that item's own screen.
 */
package fr.zenberel.modules.article.ui.blocks;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import fr.zenberel.modules.article.R;
import fr.zenberel.modules.article.ui.ArticleFragment;
import fr.zenberel.modules.common.config.Config;
import fr.zenberel.modules.common.model.item.Article;
import fr.zenberel.modules.common.model.item.BaseItem;
import fr.zenberel.modules.common.model.item.article.AssociatedDataCategory;
import fr.zenberel.modules.common.utils.CollectionUtils;
import fr.zenberel.modules.common.utils.StringUtils;

import java.util.ArrayList;

public class AssociatedDataDelegate extends BlockDelegate {

    private TextView title;
    private View nextView;
    private View previousView;
    private ViewGroup list;
    /**
     * Set in init from the article; refreshSelectedItem and the arrow listeners rely on init
     * having found it non-empty.
     */
    private ArrayList<AssociatedDataCategory> categories ;
    /**
     * Position of the shown category, kept between 0 and categories.size()-1 by the arrow
     * listeners.
     */
    private int index = 0;
    private final ArticleFragment articleFragment;


    public AssociatedDataDelegate(Article article, ViewStub viewStub,ArticleFragment articleFragment) {
        super(article, viewStub);
        this.articleFragment = articleFragment;
    }

    public void init( Context context) {
        categories = article.getAssociatedArticles();
        // With no categories or no stub nothing is inflated, so the view fields stay null and
        // refreshSelectedItem is never called.
        if (CollectionUtils.hasItems(categories) && viewStub!=null) {
            final ViewStub stub = viewStub.get();
            if (stub != null) {
                ViewGroup inflated = (ViewGroup) stub.inflate();
                final TextView header = (TextView) inflated.findViewById(R.id.header);
                applySectionStyle(header,R.string.article_section_video);
                header.setText(article.getAssociatedArticleSectionTitle());
                list = (ViewGroup) inflated.findViewById(R.id.list);
                View slidingHeader = inflated.findViewById(R.id.slidingHeader);
                previousView = inflated.findViewById(R.id.previousView);
                title = (TextView) inflated.findViewById(R.id.title);
                nextView = inflated.findViewById(R.id.nextView);
                // The arrows stop at the ends instead of wrapping: with 3 categories, previous
                // does nothing at index 0 and next does nothing at index 2.
                previousView.setOnClickListener(v -> {
                    if(index>0){
                        index--;
                        refreshSelectedItem();
                    }
                });
                nextView.setOnClickListener(v -> {
                    if(index<categories.size()-1){
                        index++;
                        refreshSelectedItem();
                    }
                });
                // A single category needs no paging, so the whole sliding header is hidden rather
                // than only its arrows.
                if(categories.size()<=1){
                    slidingHeader.setVisibility(View.GONE);
                }

                refreshSelectedItem();
            }
        }

    }


    /**
     * Rebuilds the block for the category at index. An arrow that cannot move is made INVISIBLE
     * rather than GONE, so the title keeps its position. Example: with 3 categories, both arrows
     * show at index 1, and only previous shows at index 2.
     */
    private void refreshSelectedItem(){
        AssociatedDataCategory associatedDataCategory = categories.get(index);
        title.setText(associatedDataCategory.getName());

        previousView.setVisibility(index==0?View.INVISIBLE:View.VISIBLE);
        nextView.setVisibility(index==categories.size()-1?View.INVISIBLE:View.VISIBLE);

        // Rows of the previously shown category are removed before the new ones are added;
        // otherwise rows would pile up on every page change.
        list.removeAllViews();
        if (associatedDataCategory.getData() != null) {
            final Context context = list.getContext();
            for(final BaseItem item : associatedDataCategory.getData()){
                // Null entries in the data are skipped, so there can be fewer rows than data
                // items.
                if(item!=null){
                    ViewGroup inflated =  (ViewGroup) LayoutInflater.from(context).inflate(R.layout.lp_article_complex_block_associated_article_item, list, false);
                    final ImageView image = inflated.findViewById(R.id.image);
                    final TextView titleView = (TextView) inflated.findViewById(R.id.title);
                    final TextView descriptionView = (TextView) inflated.findViewById(R.id.description);
                    // The target screen is built at tap time. If it is an article screen, it
                    // receives this article's name through setSlidingSelectName before it is
                    // shown.
                    inflated.setOnClickListener(v -> {
                        Object dataModelUi = Config.getInstance().getDataModelUi(titleView.getContext(), item, null);
                        if (dataModelUi instanceof ArticleFragment) {
                            ((ArticleFragment) dataModelUi).setSlidingSelectName(article.getName());
                        }

                        Config.showUi(context, dataModelUi);
                    });
                    if (StringUtils.hasLength(item.getImageURL())) {
                        // Remote images are resized to the list item image dimensions, only ever
                        // scaled down, cropped to fill, and show the placeholder while loading.
                        // Items without an image URL get the placeholder directly.
                        Picasso.get().load(item.getImageURL()).resizeDimen(R.dimen.lp_common_list_item_image_width,
                                R.dimen.lp_common_list_item_image_height).onlyScaleDown()
                                .centerCrop().placeholder(R.drawable.widget_placeholder).into(image);
                    } else {
                        image.setImageResource(R.drawable.widget_placeholder);
                    }
                    titleView.setText(item.getName());

                    // Descriptions are HTML and are rendered through fromHtml; an item without one
                    // gets an empty description.
                    if(StringUtils.hasLength(item.getDescription()))
                        descriptionView.setText(StringUtils.fromHtml(item.getDescription()));
                    else {
                        descriptionView.setText("");
                    }

                    list.addView(inflated);
                }
            }

        }
    }



}
