/*
 * Holds the detail of a report as one ReturnInfo object. ReturnInfo keeps family, society and
 * influence features as strings, some with counts that are also strings, plus an honesty string
 * and five lists of small row types for percentages, good and bad dimensions, and good and bad
 * happiness dimensions. Every inner class is non-static and package-private, and every accessor
 * stores or returns values as given, so unset strings and lists are null.
 */
package agree.agree.vhs.healthrun.bean;

import java.util.List;

/**
 * 测评报告详情实体类
 */

public class TestReportZhiShuDetailResult {
    /**
     * returnInfo is null until setReturnInfo runs, so getReturnInfo may return null.
     */
    private ReturnInfo returnInfo;

    public ReturnInfo getReturnInfo() {
        return returnInfo;
    }

    public void setReturnInfo(ReturnInfo returnInfo) {
        this.returnInfo = returnInfo;
    }

    /**
     * Being a non-static inner class, ReturnInfo can only be created through an existing
     * TestReportZhiShuDetailResult instance.
     */
    class ReturnInfo{
        private String familyBad;//家庭特征不好维度
        /**
         * The count fields are strings that nothing here ties to their dimension strings. They
         * must be parsed before numeric use, and no code keeps a count equal to anything.
         */
        private String familyBadCount;//家庭特征不好维度个数
        private String familyGood;//家庭特征好维度
        /**
         * Unlike the bad and good family strings, the normal one has no count field. Society
         * likewise has counts only for its bad and good strings.
         */
        private String familyNormal;//家庭特征正常维度
        private String familyGoodCount;//家庭特征好维度个数

        private String societyBad;//社会特征不好维度
        private String societyBadCount;//社会特征不好维度个数
        private String societyGood;//社会特征好维度
        private String societyGoodCoun;//社会特征好维个数
        private String societyNormal;//社会特征正常维度

        /**
         * Influence has only bad and good strings, with no normal value and no counts.
         */
        private String influenceBad;//影响力维度不好
        private String influenceGood;//影响力维度好

        private String honesty;//诚信水平（取值高低）
        /**
         * The five lists below are stored and returned by reference, so edits through a getter's
         * result change this object. Each list is null until set.
         */
        private List<Percent> percent;
        private List<GoodInfo> goodInfo;//好的方面
        private List<BadInfo> badInfo;//不足之处维度
        private List<HappinessBad> happinessBad;//幸福指数不足之处维度
        private List<HappinessGood> happinessGood;//幸福指数好的维度

        /**
         * Each field has exactly one getter and one setter. The getters come first and the setters
         * after, each group in alphabetical order by field name rather than in declaration order.
         */
        public List<BadInfo> getBadInfo() {
            return badInfo;
        }

        public String getFamilyBad() {
            return familyBad;
        }

        public String getFamilyBadCount() {
            return familyBadCount;
        }

        public String getFamilyGood() {
            return familyGood;
        }

        public String getFamilyGoodCount() {
            return familyGoodCount;
        }

        public String getFamilyNormal() {
            return familyNormal;
        }

        public List<GoodInfo> getGoodInfo() {
            return goodInfo;
        }

        public List<HappinessBad> getHappinessBad() {
            return happinessBad;
        }

        public List<HappinessGood> getHappinessGood() {
            return happinessGood;
        }

        public String getHonesty() {
            return honesty;
        }

        public String getInfluenceBad() {
            return influenceBad;
        }

        public String getInfluenceGood() {
            return influenceGood;
        }

        public List<Percent> getPercent() {
            return percent;
        }

        public String getSocietyBad() {
            return societyBad;
        }

        public String getSocietyBadCount() {
            return societyBadCount;
        }

        public String getSocietyGood() {
            return societyGood;
        }

        public String getSocietyGoodCoun() {
            return societyGoodCoun;
        }

        public String getSocietyNormal() {
            return societyNormal;
        }

        public void setBadInfo(List<BadInfo> badInfo) {
            this.badInfo = badInfo;
        }

        public void setFamilyBad(String familyBad) {
            this.familyBad = familyBad;
        }

        public void setFamilyBadCount(String familyBadCount) {
            this.familyBadCount = familyBadCount;
        }

        public void setFamilyGood(String familyGood) {
            this.familyGood = familyGood;
        }

        public void setFamilyGoodCount(String familyGoodCount) {
            this.familyGoodCount = familyGoodCount;
        }

        public void setFamilyNormal(String familyNormal) {
            this.familyNormal = familyNormal;
        }

        public void setGoodInfo(List<GoodInfo> goodInfo) {
            this.goodInfo = goodInfo;
        }

        public void setHappinessBad(List<HappinessBad> happinessBad) {
            this.happinessBad = happinessBad;
        }

        public void setHappinessGood(List<HappinessGood> happinessGood) {
            this.happinessGood = happinessGood;
        }

        public void setHonesty(String honesty) {
            this.honesty = honesty;
        }

        public void setInfluenceBad(String influenceBad) {
            this.influenceBad = influenceBad;
        }

        public void setInfluenceGood(String influenceGood) {
            this.influenceGood = influenceGood;
        }

        public void setPercent(List<Percent> percent) {
            this.percent = percent;
        }

        public void setSocietyBad(String societyBad) {
            this.societyBad = societyBad;
        }

        public void setSocietyBadCount(String societyBadCount) {
            this.societyBadCount = societyBadCount;
        }

        public void setSocietyGood(String societyGood) {
            this.societyGood = societyGood;
        }

        public void setSocietyGoodCoun(String societyGoodCoun) {
            this.societyGoodCoun = societyGoodCoun;
        }

        public void setSocietyNormal(String societyNormal) {
            this.societyNormal = societyNormal;
        }
    }

    /**
     * Percent rows keep the id, name, percentage and raw score all as strings. Any comparison or
     * sort on them is therefore textual unless they are parsed first: as text, "9" sorts after
     * "10".
     */
    class Percent{
        private String  id  ;
        private String  dimensionName   ;//	String	维度名称
        private String  scorePercent    ;//	String	百分数
        private String  scoreOriginal   ;//	String	原始分

        public String getDimensionName() {
            return dimensionName;
        }

        public String getId() {
            return id;
        }

        public String getScoreOriginal() {
            return scoreOriginal;
        }

        public String getScorePercent() {
            return scorePercent;
        }

        public void setDimensionName(String dimensionName) {
            this.dimensionName = dimensionName;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setScoreOriginal(String scoreOriginal) {
            this.scoreOriginal = scoreOriginal;
        }

        public void setScorePercent(String scorePercent) {
            this.scorePercent = scorePercent;
        }
    }

    /**
     * GoodInfo and BadInfo have the same two string fields and accessors but are separate types. A
     * List<GoodInfo> therefore cannot be passed to setBadInfo, and a List<BadInfo> cannot be
     * passed to setGoodInfo.
     */
    class GoodInfo{
        private String w_name;//好维度
        private String dimensionName;//维度名称

        public String getDimensionName() {
            return dimensionName;
        }

        public String getW_name() {
            return w_name;
        }

        public void setDimensionName(String dimensionName) {
            this.dimensionName = dimensionName;
        }

        public void setW_name(String w_name) {
            this.w_name = w_name;
        }
    }

    /**
     * BadInfo mirrors GoodInfo field for field; only the list it sits in, badInfo or goodInfo,
     * tells the two apart.
     */
    class BadInfo{
        private String w_name;//差维度
        private String dimensionName;//维度名称

        public String getDimensionName() {
            return dimensionName;
        }

        public String getW_name() {
            return w_name;
        }

        public void setDimensionName(String dimensionName) {
            this.dimensionName = dimensionName;
        }

        public void setW_name(String w_name) {
            this.w_name = w_name;
        }
    }

    /**
     * HappinessGood's accessors are named getF_name and setF_name, the same names as in
     * HappinessBad, while the field they read and write is w_name. Code and mappers that go by
     * accessor names see f_name; those that go by field names see w_name.
     */
    class HappinessGood{
        private String dimensionId;//维度ID
        private String w_name;//维度名称

        public String getDimensionId() {
            return dimensionId;
        }

        public String getF_name() {
            return w_name;
        }

        public void setDimensionId(String dimensionId) {
            this.dimensionId = dimensionId;
        }

        public void setF_name(String w_name) {
            this.w_name = w_name;
        }
    }


    /**
     * HappinessBad uses f_name for both its field and its accessors. The two happiness row types
     * therefore expose the same accessor names: getDimensionId, getF_name and setF_name.
     */
    class HappinessBad{
        private String dimensionId;//维度ID
        private String f_name;//差维度
        public String getDimensionId() {
            return dimensionId;
        }

        public String getF_name() {
            return f_name;
        }

        public void setDimensionId(String dimensionId) {
            this.dimensionId = dimensionId;
        }

        public void setF_name(String f_name) {
            this.f_name = f_name;
        }
    }
}
