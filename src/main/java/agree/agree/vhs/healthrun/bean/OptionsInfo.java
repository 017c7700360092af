package agree.agree.vhs.healthrun.bean;

/**
 * Plain public fields with no accessors; every int field reads as 0 until assigned.
 */
public   class  OptionsInfo {
  public   int optionsId;                            //选项id （示例） int型
    public   String  optionsType;                   //选项类型 1多选，2单选（示例）
    public   int  score; //得分
    public   int  score_1;//反向得分
    public int questionid;//题目id
    public int statisticalWeightId;
}
