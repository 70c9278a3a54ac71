/*
 * Prepares the data used when receivables write invoice information back to original bills. Entry
 * rows and the loaded related bills become a request DTO, and fillInvoice hands such a request to
 * InvoiceFillinServiceImpl.fillInInvoice2Original. Separately, each entry row is matched to a bill
 * by billno and turned into a relation DTO. These DTOs are grouped under an invoice key in a
 * response DTO, and rows whose bill is not among the given bills are skipped.
 */
package kd.imc.sim.common.helper;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.utils.StringUtils;
import kd.imc.bdm.common.dto.ArBillRelationExtensionDTO;
import kd.imc.bdm.common.helper.CurrencyHelper;
import kd.imc.sim.common.dto.FillInInvoiceDTO;
import kd.imc.sim.common.dto.FillInInvoiceRequestDTO;
import kd.imc.sim.common.dto.FillInInvoiceResponseDTO;
import kd.imc.sim.common.service.impl.InvoiceFillinServiceImpl;

/**
 * 应收回写发票信息处理类
 *
 */
public class FillInInvoiceHelper {
    /**
     * 发票回填处理
     */
    public static FillInInvoiceResponseDTO fillInvoice(FillInInvoiceRequestDTO request) {
        // 回填处理
        InvoiceFillinServiceImpl invoiceFillinServiceImpl = new InvoiceFillinServiceImpl();
        // A new service instance is created per call; the response is whatever
        // fillInInvoice2Original returns for the request.
        return invoiceFillinServiceImpl.fillInInvoice2Original(request);
    }

    /**
     * 通过传入行的值，生成 FillInvoiceRequest
     * 
     * @param entry 要在核销回写信息中进行回写的行
     * @return FillInvoiceRequest
     */
    public static FillInInvoiceRequestDTO
        generateInvoiceFillInRequest(DynamicObjectCollection entry, DynamicObject[] bills) {

        FillInInvoiceRequestDTO request = new FillInInvoiceRequestDTO();
        // bills must not be null, since Arrays.stream throws NullPointerException on a null array.
        List<DynamicObject> billList = Arrays.stream(bills).collect(Collectors.toList());
        request.setBills(billList);

        ArrayList<FillInInvoiceDTO> invs = new ArrayList<>();
        request.setInvs(invs);
        // One DTO is built per entry row, in entry order, with no filtering against the bills,
        // unlike getDetailFillInInvoiceResponse.
        for (DynamicObject row : entry) {
            FillInInvoiceDTO fillInvDto = getFillInInvoiceDTO(row);
            invs.add(fillInvDto);
        }
        return request;
    }

    /**
     * 组装发票核销回写DTO
     * 
     * @param row 核销回写信息的单行数据
     * @return 发票核销回写DTO
     */
    public static FillInInvoiceDTO getFillInInvoiceDTO(DynamicObject row) {
        FillInInvoiceDTO fillInvDto = new FillInInvoiceDTO();

        String invoiceType = row.getString("invoicetype");
        fillInvDto.setInvoiceType(invoiceType);

        String invoiceNo = row.getString("invoiceno");
        fillInvDto.setInvoiceNo(invoiceNo);

        String invoiceCode = row.getString("invoicecode");
        fillInvDto.setInvoiceCode(invoiceCode);

        BigDecimal totalTax = row.getBigDecimal("totaltax");
        // Missing tax becomes zero, while invoiceamount and totalamount are passed through as read
        // and may stay null.
        if (null == totalTax) {
            totalTax = BigDecimal.ZERO;
        }
        fillInvDto.setTotalTax(totalTax);

        BigDecimal invoiceAmount = row.getBigDecimal("invoiceamount");
        fillInvDto.setInvoiceAmount(invoiceAmount);

        BigDecimal totalAmount = row.getBigDecimal("totalamount");
        fillInvDto.setTotalAmount(totalAmount);
        return fillInvDto;
    }

    /**
     * 获取发票核销处理回写关联单据信息 核销回写信息分录每行数据都要回写的关联单据，都需要进行回写，获取回写参数
     * 
     * @param entry 核销回写信息分录行
     * @param bills 需要回写信息的关联单据
     */
    public static FillInInvoiceResponseDTO getDetailFillInInvoiceResponse(DynamicObjectCollection entry,
        DynamicObject[] bills) {
        // key是关联单据编号
        HashMap<String, DynamicObject> billPkMap = new HashMap<>();
        // Bills are keyed by billno; if two bills share a billno, the later one in the array
        // replaces the earlier.
        for (DynamicObject bill : bills) {
            billPkMap.put(bill.getString("billno"), bill);
        }
        HashMap<String, List<ArBillRelationExtensionDTO>> relationMap = new HashMap<>();
        for (DynamicObject row : entry) {
            //拿到回录信息的关联单据编号
            String billNo = row.getString("billno");
            // 从回写的集合中拿到对应关联单据
            DynamicObject bill = billPkMap.get(billNo);
            // 此处存在只回写几条关联单据，所以bill可能为空
            if (null == bill) {
                continue;
            }
            // 组装回录信息行对应的关联单据参数
            ArBillRelationExtensionDTO dto = getArBillRelationExtensionDTO(row, bill);
            // Map<发票信息,关联单据参数>
            // code为空时，发票信息取发票号码
            String key = StringUtils.isBlank(row.getString("invoicecode"))
                ? row.getString("invoiceno")
                : row.getString("invoicecode") + row.getString("invoiceno");
            // Key example: code "C1" with number "N1" gives "C1N1", and a blank code gives just
            // "N1"; rows with the same key collect in one list in entry order.
            List<ArBillRelationExtensionDTO> relations = relationMap.get(key);
            if (null == relations) {
                relations = new ArrayList<>();
                relationMap.put(key, relations);
            }
            relations.add(dto);
        }
        FillInInvoiceResponseDTO response = new FillInInvoiceResponseDTO();
        response.setRelationMap(relationMap);
        return response;
    }

    /**
     * 组装发票关联单据对应的参数信息
     * 
     * @param row 核销回写信息的行
     * @param bill 与核销回写信息对应的关联单据
     * @return 发票关联单据对应的参数信息
     */
    public static ArBillRelationExtensionDTO getArBillRelationExtensionDTO(DynamicObject row, DynamicObject bill) {
        // 原始单据 相关币别信息
        DynamicObject fromCurr = bill.getDynamicObject("fromcurr");
        // The detail id is read as text and parsed below; a blank value leaves the detail id
        // unset, and a non-numeric value makes Long.parseLong throw NumberFormatException.
        String billDetailId = row.getString("billdetailid");
        // 税额
        BigDecimal totalTax = row.getBigDecimal("totaltax");
        // 单据核销信息分录里面的核销金额 无税
        BigDecimal invoiceAmount = row.getBigDecimal("invoiceamount");
        // 发票代码 回填字段
        String invoiceCode = row.getString("invoicecode");
        // 发票号码 回填字段
        String invoiceNo = row.getString("invoiceno");
        // 关联单据编号，回写关系、业务关系使用
        String billNo = bill.getString("billno");
        // Amount and tax are copied as read with no zero default, so either may be null here,
        // unlike in getFillInInvoiceDTO.
        ArBillRelationExtensionDTO dto = new ArBillRelationExtensionDTO();
        // 无税
        dto.setAmount(invoiceAmount);
        // 税额
        dto.setTax(totalTax);
        // 原始单据币别是否为从
        dto.setFrom(CurrencyHelper.isFrom(fromCurr));
        // 关联单据原始单据id，关联单据信息回写使用
        dto.setsBillId(bill.getLong("id"));
        // 关联单据原始单据分录id，关联单据信息回写使用
        if (StringUtils.isNotBlank(billDetailId)) {
            dto.setsDetailId(Long.parseLong(billDetailId));
        }
        // 发票代码 关联单据详细分录信息需要此字段，具体查询详细信息处查看
        dto.setInvoiceCode(invoiceCode);
        // 发票号码 关联单据详细分录信息需要此字段，具体查询详细信息处查看
        dto.setInvoiceNo(invoiceNo);
        // 关联单据编号
        dto.setsBillNo(billNo);
        return dto;
    }
}
