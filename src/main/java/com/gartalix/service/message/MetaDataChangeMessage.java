/*
 * Message describing one change to a metadata child: its kind (added, updated or removed), the
 * child id and an optional countdown id. Only the constructors set the fields, and the getters
 * read them; there are no setters.
 */
package com.gartalix.service.message;

/**
 * 元数据信息变化
 *
 */
public class MetaDataChangeMessage {

    /**
     * 子信息添加,更新,移除
     * 
     */
    public static enum MetaDataChangeType {
        CHILD_ADDED, CHILD_UPDATED, CHILD_REMOVED
    }

    private MetaDataChangeType type;
    private String id;// 更新的某个子节点Id
    private String countDownId;
    

    public MetaDataChangeMessage(MetaDataChangeType type, String id, String countDownId) {
        this.type = type;
        this.id = id;
        this.countDownId = countDownId;
    }
    
    /**
     * This constructor leaves countDownId null, so getCountDownId returns null for such messages.
     */
    public MetaDataChangeMessage(MetaDataChangeType type, String id) {
        this.type = type;
        this.id = id;
    }

    /**
     * 获取MetaDataChangeType
     * 
     * @return the MetaDataChangeType
     */
    public MetaDataChangeType getType() {
        return type;
    }

    /**
     * 子节点信息
     * 
     * @return the id
     */
    public String getId() {
        return id;
    }

    /**
     * 多实例化部署countdown的id
     */
    public String getCountDownId() {
        return countDownId;
    }

}
