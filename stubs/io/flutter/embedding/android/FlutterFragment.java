// Stand-in for the Flutter engine's FlutterFragment (an engine and renderer are not rebuilt here):
// a page host that takes a new engine from the cached engine group when attached, opens it on its
// route, lets the subclass configure it, and shows the render surface of its render mode.
package io.flutter.embedding.android;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.FlutterEngineGroup;
import io.flutter.embedding.engine.FlutterEngineGroupCache;

public class FlutterFragment extends Fragment {
    protected static final String ARG_INITIAL_ROUTE = "initial_route";
    protected static final String ARG_CACHED_ENGINE_GROUP_ID = "cached_engine_group_id";
    protected static final String ARG_FLUTTERVIEW_RENDER_MODE = "flutterview_render_mode";
    protected static final String ARG_SHOULD_AUTOMATICALLY_HANDLE_ON_BACK_PRESSED = "should_automatically_handle_on_back_pressed";

    private FlutterEngine flutterEngine;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        String groupId = requireArguments().getString(ARG_CACHED_ENGINE_GROUP_ID);
        FlutterEngineGroup group = groupId == null ? null : FlutterEngineGroupCache.getInstance().get(groupId);
        if (group == null) {
            throw new IllegalStateException("The requested cached FlutterEngineGroup did not exist in the FlutterEngineGroupCache: '" + groupId + "'");
        }
        flutterEngine = group.createAndRunEngine(context, requireArguments().getString(ARG_INITIAL_ROUTE, "/"));
        configureFlutterEngine(flutterEngine);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (RenderMode.texture.name().equals(requireArguments().getString(ARG_FLUTTERVIEW_RENDER_MODE))) {
            return new FlutterTextureView(requireContext());
        }
        // The real FlutterFragment returns a FlutterView attached to its engine; this stub returns
        // a bare surface or texture view and never hands it flutterEngine.
        return new FlutterSurfaceView(requireContext());
    }

    /**
     * Only attach and detach reach the engine here, whereas the real fragment also forwards
     * resume, pause and stop to it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (flutterEngine != null) {
            flutterEngine.destroy();
            flutterEngine = null;
        }
    }

    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
    }

    /**
     * No Dart navigator runs here to take the back press, so there is nothing to switch.
     */
    public void setFrameworkHandlesBack(boolean frameworkHandlesBack) {
    }

    @Nullable
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }

    public static class NewEngineInGroupFragmentBuilder {
        private final Class<? extends FlutterFragment> fragmentClass;
        private final String cachedEngineGroupId;
        private String initialRoute = "/";
        private RenderMode renderMode = RenderMode.surface;
        private boolean shouldAutomaticallyHandleOnBackPressed = false;

        public NewEngineInGroupFragmentBuilder(@NonNull Class<? extends FlutterFragment> fragmentClass, @NonNull String engineGroupId) {
            this.fragmentClass = fragmentClass;
            this.cachedEngineGroupId = engineGroupId;
        }

        @NonNull
        public NewEngineInGroupFragmentBuilder initialRoute(@NonNull String initialRoute) {
            this.initialRoute = initialRoute;
            return this;
        }

        @NonNull
        public NewEngineInGroupFragmentBuilder renderMode(@NonNull RenderMode renderMode) {
            this.renderMode = renderMode;
            return this;
        }

        @NonNull
        public NewEngineInGroupFragmentBuilder shouldAutomaticallyHandleOnBackPressed(boolean shouldAutomaticallyHandleOnBackPressed) {
            this.shouldAutomaticallyHandleOnBackPressed = shouldAutomaticallyHandleOnBackPressed;
            return this;
        }

        @SuppressWarnings("unchecked")
        @NonNull
        public <T extends FlutterFragment> T build() {
            try {
                T frag = (T) fragmentClass.getDeclaredConstructor().newInstance();
                Bundle args = new Bundle();
                args.putString(ARG_CACHED_ENGINE_GROUP_ID, cachedEngineGroupId);
                args.putString(ARG_INITIAL_ROUTE, initialRoute);
                args.putString(ARG_FLUTTERVIEW_RENDER_MODE, renderMode.name());
                // The flag is stored but never read in this stub, whereas the real fragment
                // registers a back-press callback when it is true.
                args.putBoolean(ARG_SHOULD_AUTOMATICALLY_HANDLE_ON_BACK_PRESSED, shouldAutomaticallyHandleOnBackPressed);
                frag.setArguments(args);
                return frag;
            } catch (Exception e) {
                throw new RuntimeException("Could not instantiate FlutterFragment subclass (" + fragmentClass.getName() + ")", e);
            }
        }
    }
}
