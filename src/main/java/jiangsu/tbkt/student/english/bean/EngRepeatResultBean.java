/*
 * Follow-reading results share the read result's list of text and score items.
 */
package jiangsu.tbkt.student.english.bean;

import jiangsu.tbkt.student.bean.newBean.EngReadResultBean;

public class EngRepeatResultBean extends EngReadResultBean {
}
