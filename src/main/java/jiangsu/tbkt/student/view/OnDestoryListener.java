package jiangsu.tbkt.student.view;

/**
 * Callback invoked when the owning activity is destroyed.
 */
public interface OnDestoryListener {

    public void onActDestory();

}
