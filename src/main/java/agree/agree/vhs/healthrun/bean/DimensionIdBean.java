/*
 * A score record for one dimension: original, weighted, Z and percentile scores with a gradeName,
 * keyed by dimensionId and assessmentId, both held as Strings. It implements Serializable, so it
 * can be stored or passed wherever Java serialization is needed.
 */
package agree.agree.vhs.healthrun.bean;

import java.io.Serializable;

public  class DimensionIdBean implements Serializable{


    /**
     * scorePercentile : 100.0
     * scoreOriginal : 10.0
     * gradeName : 较差
     * id : 3
     * scoreZ : 0.12
     * dimensionId : 11
     * assessmentId : 2
     * scoreWeighting : 0.5
     */

    public double scorePercentile;
    public double scoreOriginal;
    public String gradeName;
    public String id;
    public String userId;
    public double scoreZ;
    public String dimensionId;
    public String assessmentId;
    public double scoreWeighting;

}
