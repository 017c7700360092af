/*
 * Models a request as nested public inner classes: a head with a check value and a service code,
 * and a body whose answers nest dimensions three levels deep (AnswerBean, DimensionID02Bean,
 * DimensionID03Bean). Each of these three levels carries an id, three double statistics and its
 * own question list. Every inner class is non-static, so creating one needs an instance of its
 * enclosing class first.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

public class RequEntity {
  public SYS_HEADBean SYS_HEAD;
  public ReqInfoBean ReqInfo;

  public class SYS_HEADBean {
    public String Contrast;//验证（示例）
    public String TransServiceCode;//请求类型 as0001全部10个答案，首次提交时使用。as0002勾选的最后一道题目的答案，答案提交时使用。as0003是否计算全部分。1：计算，0：不计算
  }

  /**
   * Inside RequEntity this inner ReqInfoBean shadows the package's top-level ReqInfoBean. Here the
   * name means this string-typed version, whose ids are Strings rather than ints.
   */
  public class ReqInfoBean {
    public String assessmentId;//评定序列号（示例）
    public String deviceForm;//设备来源（示例）
    public String userId;//用户ID（示例）
    public String questionnaireId;//问卷ID（示例）
    public String countRules;//常模号（之前的注册返回）
    public String countAssessment;//上次评定记录（示例）
    public String answerEnd;//结束时间（示例）
    public List<AnswerBean> answer;  //答案

    public class AnswerBean {
      public List<AnswerEntity.OptionsBean> question;  //问答类别
      public List<DimensionID02Bean> dimensionID02;
      public String id;//13-亲情关系（示例）
      public double normstandard;//所属维度统计标准差（示例）
      public double normaverage;//所属维度统计平均分（示例）
      public double statisticalWeight;//所属维度统计权重（示例）

      public class DimensionID02Bean {
        public String id;//所属维度（示例）
        public double normstandard;//所属维度统计标准差（示例）
        public double normaverage;//所属维度统计平均分（示例）
        public double statisticalWeight;//所属维度统计权重（示例）
        public List<AnswerEntity.OptionsBean> question;  //问答类别
        public List<DimensionID03Bean> dimensionID03;


        /**
         * DimensionID03Bean is the deepest level: it has no list of further dimensions, only its
         * own questions.
         */
        public class DimensionID03Bean {
          public String id;//所属维度id（示例）
          public double normstandard;//所属维度统计标准差（示例）
          public double normaverage;//所属维度统计平均分（示例）
          public List<AnswerEntity.OptionsBean> question;  //问答类别
          public double statisticalWeight;
        }
      }
    }
  }
}
