/*
 * Builds node services as versioned, JSON-serializable shells around a NodeBean: create fills the
 * bean, stamps the current millis as its version, probes Mapserver nodes to set their active flag,
 * then wraps the bean in a NodeShell.
 */
package com.gartalix.node.config;

import com.gartalix.bean.Idable;
import com.gartalix.bean.Jsonable;
import com.gartalix.devtool.AbnormalCheck.MapserverCheck;
import com.gartalix.node.statistics.StatisticsLog;
import com.gartalix.service.config.IBeanShell;
import com.gartalix.service.config.IVersionAble;

public interface INodeService extends Jsonable, Idable<String>, IVersionAble, IBeanShell<NodeBean>{

    static INodeService create(String type,String name){
        // valueOf needs the exact constant name, e.g. "Mapserver"; any other text throws
        // IllegalArgumentException, and the URL stays null.
        NodeType nodeType = NodeType.valueOf(type);
        return create(null,nodeType,name);
    }

    static INodeService create(String url,NodeType type,String name){
        NodeBean node = new NodeBean();
        node.setType(type);
        node.setUrl(url);
        node.setName(name);
        node.setVersion(String.valueOf(System.currentTimeMillis()));

        // Only Mapserver nodes are probed; for other types the bean's active flag stays as
        // NodeBean left it.
        if(type.equals(NodeType.Mapserver)){
            try{
                //检测URL是否可用
                MapserverCheck.getInst(url).check();
                node.setActive(true);
            }catch (Exception e){
                node.setActive(false);
            }
        }

        return new NodeShell(node);
    }

    /**
     * 设置节点统计信息
     */
    public void setStatistics(StatisticsLog log);

    public String getName();

    @Override
    public String getId();

    public Boolean isActive();
}
