/*
 * Publishes a list of records as one message to a named queue, then logs the queue name and the
 * record count.
 */
package kd.imc.bdm.common.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.MessageQueues;

/**
 * 消息队列发布工具
 */
public class MqPublishUtils {

    private static final Log log = LogFactory.getLog(MqPublishUtils.class);

    /**
     * 将一批数据作为一条消息发布到应用 app 的队列 queue
     */
    public static void publish(String app, String queue, List<Object> list) {
        // Passes a new ArrayList holding the same elements, so later changes to the caller's list
        // do not affect the list handed over. The log line runs only if publish returns normally.
        MessageQueues.publish(app, queue, new ArrayList<>(list));
        log.info(String.format("发布消息到队列[%s]，数据条数:%s", queue, list.size()));
    }
}
