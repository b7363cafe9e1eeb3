package android.studio.view;

/**
 * 可重用的自定义类型接口
 *
 */
public interface ICustomView {
	/**
	 * 可将继承此接口的视图定义为可重用类，
	 * {@link android.widget.AbsListView AbsListView}的实现子类可根据此接口对itemView进行重用优化
	 * 
	 */
}
