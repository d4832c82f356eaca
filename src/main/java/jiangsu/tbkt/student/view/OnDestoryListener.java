package jiangsu.tbkt.student.view;

/**
 * Callback invoked when the owning activity is destroyed.
 */
public interface OnDestoryListener {

    /**
     * Implementers override this exact name, so renaming it breaks every implementation.
     */
    public void onActDestory();

}
