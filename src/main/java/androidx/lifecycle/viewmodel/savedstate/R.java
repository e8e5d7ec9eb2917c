package androidx.lifecycle.viewmodel.savedstate;

@SuppressWarnings("ALL")
public final class R {
    private R() {
    }

    public static final class id {
        public static final int view_tree_saved_state_registry_owner = 2131165443;
        public static final int view_tree_view_model_store_owner = 2131165444;


        private id() {
        }
    }
}
