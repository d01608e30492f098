package pririmex.ElbisSubway;

/**
 * DataBinding을 Trigger 하기위한 빈클래스
 */
public class DataBindingTriggerClass {
}
