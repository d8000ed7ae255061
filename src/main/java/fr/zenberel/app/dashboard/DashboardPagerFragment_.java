/*
 * Gives DashboardPagerFragment a builder that stores the module arguments in a Bundle under string
 * keys, and reads those arguments back into the fragment's fields when it is created. This wrapper
 * binds no views and does no thread dispatch. Its only work is argument injection, which happens
 * before DashboardPagerFragment's own onCreate.
 */
package fr.zenberel.app.dashboard;

import android.os.Bundle;

import fr.zenberel.modules.common.LocalizedString;

import org.androidannotations.api.builder.FragmentBuilder;

@SuppressWarnings({ "unchecked", "deprecation" })
public final class DashboardPagerFragment_
    extends DashboardPagerFragment
{

    // Key names. The builder and injectFragmentArguments_ repeat them as literals; for example,
    // themeId is both stored and read under "themeId".
    public static final String ANALYTICS_ARG = "analytics";
    public static final String IS_CUSTOMIZABLE_ARG = "customizable";
    public static final String MODULE_MESSAGE_ARG = "moduleFragmentArg";
    public static final String OVERRIDE_TITLE_ARG = "moduleTitleArg";
    public static final String SOURCE_ID_ARG = "sourceIdArg";
    public static final String THEME_ID_ARG = "themeId";
    public static final String TOP_IMAGE_ARG = "moduleTopImage";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Arguments are injected before super.onCreate, so the base class already sees them in its own onCreate.
        injectFragmentArguments_();
        super.onCreate(savedInstanceState);
    }

    public static DashboardPagerFragment_.FragmentBuilder_ builder() {
        return new DashboardPagerFragment_.FragmentBuilder_();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<DashboardPagerFragment_.FragmentBuilder_, DashboardPagerFragment>
    {


        @Override
        public DashboardPagerFragment build() {
            // The subclass is created so that its onCreate injects the arguments. The builder's
            // Bundle becomes the fragment's arguments.
            DashboardPagerFragment_ fragment_ = new DashboardPagerFragment_();
            fragment_.setArguments(args);
            return fragment_;
        }

        /**
         * Each setter puts one value and returns the builder for chaining. A later call to the
         * same setter replaces the earlier value.
         */
        public DashboardPagerFragment_.FragmentBuilder_ sourceId(long sourceId) {
            args.putLong("sourceIdArg", sourceId);
            return this;
        }

        public DashboardPagerFragment_.FragmentBuilder_ overrideTitle(String overrideTitle) {
            args.putString("moduleTitleArg", overrideTitle);
            return this;
        }

        public DashboardPagerFragment_.FragmentBuilder_ topImage(String topImage) {
            args.putString("moduleTopImage", topImage);
            return this;
        }

        /**
         * LocalizedString is stored as a Parcelable, so injection reads it back with
         * getParcelable.
         */
        public DashboardPagerFragment_.FragmentBuilder_ moduleMessage(LocalizedString moduleMessage) {
            args.putParcelable("moduleFragmentArg", moduleMessage);
            return this;
        }

        public DashboardPagerFragment_.FragmentBuilder_ isCustomizable(boolean isCustomizable) {
            args.putBoolean("customizable", isCustomizable);
            return this;
        }

        public DashboardPagerFragment_.FragmentBuilder_ analytics(String analytics) {
            args.putString("analytics", analytics);
            return this;
        }

        public DashboardPagerFragment_.FragmentBuilder_ themeId(int themeId) {
            args.putInt("themeId", themeId);
            return this;
        }

    }

    private void injectFragmentArguments_() {
        // With no arguments set, every field keeps its default. Each key is checked with
        // containsKey, so a field is overwritten only when the builder set it. For example, a
        // fragment built with only sourceId(7) gets sourceId 7 and keeps its own title, image,
        // message, flag, analytics and theme.
        Bundle args_ = getArguments();
        if (args_!= null) {
            if (args_.containsKey("sourceIdArg")) {
                sourceId = args_.getLong("sourceIdArg");
            }
            if (args_.containsKey("moduleTitleArg")) {
                overrideTitle = args_.getString("moduleTitleArg");
            }
            if (args_.containsKey("moduleTopImage")) {
                topImage = args_.getString("moduleTopImage");
            }
            if (args_.containsKey("moduleFragmentArg")) {
                moduleMessage = args_.getParcelable("moduleFragmentArg");
            }
            if (args_.containsKey("customizable")) {
                isCustomizable = args_.getBoolean("customizable");
            }
            if (args_.containsKey("analytics")) {
                analytics = args_.getString("analytics");
            }
            if (args_.containsKey("themeId")) {
                themeId = args_.getInt("themeId");
            }
        }
    }

}
